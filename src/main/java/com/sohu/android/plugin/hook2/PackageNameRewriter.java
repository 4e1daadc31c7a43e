/*
 * A dynamic-proxy handler that forwards every call to the wrapped target, rewriting the
 * package-name argument of two specific calls first. The host package name is looked up from the
 * plugin manager once and cached for later calls.
 */
package com.sohu.android.plugin.hook2;

import android.text.TextUtils;

import com.sohu.android.plugin.internal.SHPluginMananger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

// 代理对象的 overridePendingTransition(4个参数) 和 getIntentSender(10个参数)
// 调用中，把第二个参数 packageName 替换为宿主的包名。
public class PackageNameRewriter implements InvocationHandler {

    private final Object target;
    /**
     * Filled on the first rewrite; if it is still empty, it is looked up again on the next call.
     */
    private String cachedPackageName;

    public PackageNameRewriter(Object base) {
        this.target = base;
    }

    private String resolvePackageName(String packageName) {
        // Without a manager instance, the caller's original packageName passes through unchanged.
        if (SHPluginMananger.mananger != null) {
            if (TextUtils.isEmpty(cachedPackageName)) {
                cachedPackageName = !TextUtils.isEmpty(SHPluginMananger.mananger.getHostPackageName()) ? 
                        SHPluginMananger.mananger.getHostPackageName() :
                        SHPluginMananger.mananger.getAppContext().getPackageName();
            }
            packageName = cachedPackageName;
        }
        return packageName;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Matching on both the name and the argument count picks out one overload of each; other
        // overloads go through untouched.
        if ("overridePendingTransition".equals(method.getName())
                && (args != null && args.length == 4)) {
            args[1] = resolvePackageName((String) args[1]);
        } else if ("getIntentSender".equals(method.getName())
                && (args != null && args.length == 10)) {
            args[1] = resolvePackageName((String) args[1]);
        }

        return method.invoke(target, args);
    }
}
