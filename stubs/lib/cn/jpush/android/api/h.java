// Stands in for the JPush SDK's pending alias/tags request (a class with no public name): the alias
// and tags asked for and the app's callback that gets the answer.
package cn.jpush.android.api;

import java.util.Set;

public class h {
    public String a;
    public Set<String> b;
    public TagAliasCallback c;

    public h(String alias, Set<String> tags, TagAliasCallback callback) {
        this.a = alias;
        this.b = tags;
        this.c = callback;
    }
}
