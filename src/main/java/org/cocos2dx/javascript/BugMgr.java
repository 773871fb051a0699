/*
 * Routes crash-reporting calls from script to one of two helpers, chosen by g_crashType.
 * initCrashSdkByJs stores the type and initializes the matching helper. setBuglyUserId and
 * postBuglyErrorLog later dispatch on that stored type. The type defaults to 1, so calls made
 * before init go to BuglyHelper. Each method but initSDKContext returns early while
 * AppActivity.context is null.
 */
package org.cocos2dx.javascript;

import android.content.Context;

import org.cocos2dx.javascript.utils.ComUtils;

public class BugMgr {
  public static void initSDKContext(Context appContext) {}

  public static void setBuglyUserId(String userId) {
    if (AppActivity.context == null) return;
    ComUtils.log("crash setBuglyUserId " + userId);
    if (g_crashType == 1) {
      BuglyHelper.setBuglyUserId(userId);
    } else if (g_crashType == 2) {
      UcCrashHelper.setBuglyUserId(userId);
    }
  }

  private static int g_crashType = 1;

  public static void initCrashSdkByJs(String _type, String appId) {
    if (AppActivity.context == null) return;
    // Non-numeric text makes Integer.parseInt throw before g_crashType changes.
    int type = Integer.parseInt(_type);
    // Any value is stored; "3" makes later dispatches do nothing.
    g_crashType = type;
    ComUtils.log("crash initCrashSdkByJs " + type);
    if (type == 1) {
      BuglyHelper.initSDK(AppActivity.context, appId);
    } else if (type == 2) {
      UcCrashHelper.initSDK(AppActivity.context, appId);
    }
  }

  public static void postBuglyErrorLog(String key, String msg) {
    if (AppActivity.context == null) return;
    ComUtils.log("crash postBuglyErrorLog " + key + " " + msg);
    if (g_crashType == 1) {
      BuglyHelper.postBuglyErrorLog(key, msg);
    } else if (g_crashType == 2) {
      UcCrashHelper.postBuglyErrorLog(key, msg);
    }
  }
}
