// Stands in for the JPush SDK's cn.jpush.android.api.TagAliasCallback: the app's answer hook for an
// alias/tags request (JPushInterface.setAliasAndTags).
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
