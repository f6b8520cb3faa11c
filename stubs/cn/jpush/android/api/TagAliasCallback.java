// Stand-in for the JPush Android SDK's cn.jpush.android.api.TagAliasCallback (not served): the
// answer to setAliasAndTags; code 0 means the alias and tags were set.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int code, String alias, Set<String> tags);
}
