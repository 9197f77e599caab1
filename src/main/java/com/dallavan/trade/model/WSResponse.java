/*
 * Generic holder for one reply: an int id, a result of type T and a WSError, each set and read on
 * its own. id is 0 until set.
 */
package com.dallavan.trade.model;

public class WSResponse<T> {
  private int id;
  private T result;
  private WSError error;

  public WSError getError() {
    return error;
  }

  public int getId() {
    return id;
  }

  public T getResult() {
    return result;
  }

  public void setError(WSError error) {
    this.error = error;
  }

  public void setId(int id) {
    this.id = id;
  }

  public void setResult(T result) {
    this.result = result;
  }

  @Override
  public String toString() {
    // Uses the toString of result and error, and a null field prints as null.
    return "WSResponse{"
               + "id="
               + id
               + ", result="
               + result
               + ", error="
               + error
               + '}';
  }
}
