/*
 * Pins home-screen shortcuts for a service entry and publishes a set of dynamic launcher
 * shortcuts. The two pin methods build the same launch intent, which carries the entry as JSON
 * plus a city code. They differ only in delivery: one calls ShortcutManager.requestPinShortcut
 * with a callback to ShortcutReceiver, the other sends the legacy install-shortcut broadcast. Both
 * first call isShortCutExist, which queries the launcher's favorites table through a content URI
 * that is resolved once and cached in AUTHORITY. createDynamicShortcut replaces the app's dynamic
 * shortcuts from a JSON array and keeps the data and ids in preferences for the next call.
 */
package com.caldanor.icity.ib.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.caldanor.icity.base.app.BaseApplication;
import com.caldanor.icity.base.util.LogProxy;
import com.caldanor.icity.base.util.image.BitmapUtil;
import com.caldanor.icity.ib.HintTitleDialog;
import com.caldanor.icity.ib.IcityToast;
import com.caldanor.icity.ib.R;
import com.caldanor.icity.ib.model.IcityBean;
import com.caldanor.icity.ib.receiver.ShortcutReceiver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 桌面快捷方式工具类
 */
public class ShortcutUtil {
    private static final String TAG = "ShortcutUtil";
    /**
     * Legacy broadcast action used by addShortcutBelowAndroidN; launchers that still accept it
     * create the shortcut from the intent's extras.
     */
    private static final String ACTION_ADD_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

    /**
     * Preference key under which createDynamicShortcut stores the full JSON data array it last
     * published.
     */
    public static final String DYNAMIC_SHORTCUT = "dynamic_shortcut";
    /**
     * Preference key for the JSON array of shortcut ids (id plus title) from the last published
     * list; the next createDynamicShortcut call reads it back first.
     */
    private static final String SHORTCUT_PRE_IDS = "shortcut_pre_ids";

    /**
     * Filled lazily by isShortCutExist; despite its name it holds a complete content URI, not a
     * bare authority. getAuthorityFromPermission always returns a non-empty string, so once set
     * this field never becomes empty again and resolution runs once per process.
     */
    private static String AUTHORITY = "";

    public static void addShortcut(FragmentActivity activity, IcityBean icityBean, String cityCode) {
        ShortcutManager shortcutManager = (ShortcutManager) activity.getSystemService(Context.SHORTCUT_SERVICE);
        // When the current launcher can't pin shortcuts this is false, which leads to the failure
        // toast at the end instead of a request.
        if (shortcutManager != null && shortcutManager.isRequestPinShortcutSupported()) {
            // The check goes by display name, and the same name also serves as the shortcut id
            // below, so two entries with equal names map to one shortcut.
            boolean isShortcutExist = isShortCutExist(activity, icityBean.getName());
            if (isShortcutExist) {
                IcityToast.getInstance().showToastShort(activity, "快捷方式已存在");
                return;
            }
            final Intent intent = new Intent();
            intent.setAction(Intent.ACTION_MAIN);
            Bundle bundle = new Bundle();
            // Set on the caller's bean before it is serialized, so the JSON carried by the
            // shortcut has isSupportShortcut '0', and the bean passed in keeps that value after
            // return.
            icityBean.isSupportShortcut = "0";
            bundle.putString("icityBeanJson", icityBean.toJsonStr());
            bundle.putString("cityCode", cityCode);
            intent.putExtras(bundle);
            // An explicit component with a fixed package and class, so the shortcut opens that
            // main activity whichever package calls this method. CLEAR_TOP removes any activities
            // above it if it is already in the task.
            intent.setClassName("com.caldanor.icity.dazhousc", "com.caldanor.icity.icityapp.modules.main.view.MainActivity");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // getImgUrl is decoded as Base64 image data. When decoding yields null the bundled
            // share_icon is used instead, so the icon is never null.
            Bitmap bitmap = BitmapUtil.decodeBitmapFromBase64(icityBean.getImgUrl());
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.share_icon);
            }
            ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(activity, icityBean.getName())
                    .setIcon(Icon.createWithBitmap(bitmap))
                    .setShortLabel(icityBean.getName())
                    .setIntent(intent)
                    .build();
            Intent sender = new Intent(activity, ShortcutReceiver.class);
            // Request code 0 with FLAG_UPDATE_CURRENT means every request reuses one
            // PendingIntent, whose extras are replaced each time. The system fires it to
            // ShortcutReceiver only once the launcher has pinned the shortcut.
            PendingIntent shortcutCallbackIntent = PendingIntent.getBroadcast(activity, 0, sender, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            shortcutManager.requestPinShortcut(shortcutInfo, shortcutCallbackIntent.getIntentSender());
            // The dialog opens right after the request is handed over, without waiting for the
            // user's answer in the system pin prompt.
            new HintTitleDialog.HintTitleDialogBuilder(activity)
                    .title(R.string.bicity_shortcut_title3)
                    .titleBold()
                    .content(activity.getString(R.string.bicity_shortcut_content3, activity.getString(R.string.shell_app_name)))
                    .textContentColor(R.color.color_666666)
                    .showOneButton(true)
                    .button1(R.string.sure, DialogFragment::dismiss)
                    .build()
                    .show(activity.getSupportFragmentManager(), "shortcut");
        } else {

            IcityToast.getInstance().showToastShort(activity, activity.getString(R.string.bicity_shortcut_failed));
        }
    }

    /**
     * Uses the same launch intent and existence check as addShortcut but delivers them by
     * broadcast. There is no callback, so there is no way to learn whether any launcher acted on
     * it.
     */
    public static void addShortcutBelowAndroidN(FragmentActivity context, IcityBean icityBean, String cityCode) {
        if (ShortcutManagerCompat.isRequestPinShortcutSupported(context)) {
            boolean isShortcutExist = isShortCutExist(context, icityBean.getName());
            if (isShortcutExist) {
                IcityToast.getInstance().showToastShort(context, "快捷方式已存在");
            } else {
                Intent shortcut = new Intent(ACTION_ADD_SHORTCUT);
                // Asks the receiving launcher not to add a second icon with the same name and
                // intent.
                shortcut.putExtra("duplicate", false);

                shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, icityBean.getName());
                Intent intent = new Intent(Intent.ACTION_MAIN);
                Bundle bundle = new Bundle();
                icityBean.isSupportShortcut = "0";
                bundle.putString("icityBeanJson", icityBean.toJsonStr());
                bundle.putString("cityCode", cityCode);
                intent.putExtras(bundle);
                intent.setClassName("com.caldanor.icity.dazhousc", "com.caldanor.icity.icityapp.modules.main.view.MainActivity");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
                Bitmap bitmap = BitmapUtil.decodeBitmapFromBase64(icityBean.getImgUrl());
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
                }
                // Scaled to a fixed 128x128 because the bitmap travels inside the broadcast's
                // extras; this bounds the parcel size whatever the size of the source image.
                bitmap = Bitmap.createScaledBitmap(bitmap, 128, 128, true);
                shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                // Fire-and-forget: the confirmation dialog below is shown whether or not any
                // launcher handles the broadcast.
                context.sendBroadcast(shortcut);
                new HintTitleDialog.HintTitleDialogBuilder(context)
                        .title(R.string.bicity_shortcut_title3)
                        .titleBold()
                        .content(context.getString(R.string.bicity_shortcut_content3, context.getString(R.string.shell_app_name)))
                        .textContentColor(R.color.color_666666)
                        .showOneButton(true)
                        .button1(R.string.sure, DialogFragment::dismiss)
                        .build()
                        .show(context.getSupportFragmentManager(), "shortcut");
            }
        } else {
            IcityToast.getInstance().showToastShort(context, context.getString(R.string.bicity_shortcut_failed));
        }
    }

    /**
     * Returns true only when the launcher's favorites table has at least one row whose title
     * equals the given one. A null context, an empty title, a null cursor, or a query that throws
     * (for example one the launcher refuses for lack of permission) all give false, so a shortcut
     * may still be requested when one already exists.
     */
    private static boolean isShortCutExist(Context context, String title) {

        boolean isInstallShortcut = false;
        if (context == null || TextUtils.isEmpty(title)) {
            return false;
        }
        if (TextUtils.isEmpty(AUTHORITY)) {
            AUTHORITY = getAuthorityFromPermission(context);
        }

        ContentResolver cr = context.getContentResolver();
        if (!TextUtils.isEmpty(AUTHORITY)) {
            try {
                // The title is bound as a selection argument rather than concatenated, so any
                // characters in the name are matched literally.
                Cursor c = cr.query(Uri.parse(AUTHORITY), new String[]{"title"}, "title=?", new String[]{title}, null);
                if (c != null && c.getCount() > 0) {
                    isInstallShortcut = true;
                }
                if (c != null && !c.isClosed()) {
                    c.close();
                }
            } catch (Exception e) {
                LogProxy.e("isShortCutExist", e.getMessage());
            }
        }

        return isInstallShortcut;
    }

    /**
     * Resolves the default home activity. Returns empty when none resolves, or when the match
     * belongs to the 'android' package, which is the system chooser shown while no default
     * launcher is set.
     */
    private static String getCurrentLauncherPackageName(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        final ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, 0);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return "";
        }
        if (resolveInfo.activityInfo.packageName.equals("android")) {
            return "";
        }
        return resolveInfo.activityInfo.packageName;
    }

    private static String getAuthorityFromPermissionDefault(Context context) {
        return getThirdAuthorityFromPermission(context, "com.android.launcher.permission.READ_SETTINGS");
    }

    /**
     * Scans the providers of every installed package and returns the first authority that contains
     * '.launcher.settings' and whose read or write permission equals the given one. The result
     * therefore depends on the order in which getInstalledPackages lists packages. Any exception
     * is printed and an empty string is returned.
     */
    private static String getThirdAuthorityFromPermission(Context context, String permission) {
        if (TextUtils.isEmpty(permission)) {
            return "";
        }
        String authority = "";
        try {
            List<PackageInfo> packInfos = context.getPackageManager().getInstalledPackages(
                    PackageManager.GET_PROVIDERS);
            if (packInfos == null) {
                return "";
            }
            for (PackageInfo info : packInfos) {
                ProviderInfo[] providers = info.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        if (permission.equals(provider.readPermission)
                                || permission.equals(provider.writePermission)) {
                            if (!TextUtils.isEmpty(provider.authority)
                                    && provider.authority.contains(".launcher.settings")) {
                                authority = provider.authority;
                                return authority;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return authority;
    }

    /**
     * Tries three sources in order: a provider guarded by the stock launcher READ_SETTINGS
     * permission, then one guarded by '<current launcher package>.permission.READ_SETTINGS', then
     * the fixed launcher3 authority. With an empty launcher package the second permission becomes
     * '.permission.READ_SETTINGS'; that is non-empty, so the scan still runs.
     */
    private static String getAuthorityFromPermission(Context context) {
        // This local shadows the static field; only isShortCutExist writes the result back to the
        // field.
        String AUTHORITY = getAuthorityFromPermissionDefault(context);
        if (AUTHORITY == null || AUTHORITY.trim().equals("")) {
            String packageName = getCurrentLauncherPackageName(context);
            String permission = packageName + ".permission.READ_SETTINGS";
            AUTHORITY = getThirdAuthorityFromPermission(context, permission);
        }
        if (TextUtils.isEmpty(AUTHORITY)) {
            AUTHORITY = "com.android.launcher3.settings";
        }
        return "content://" + AUTHORITY + "/favorites?notify=true";
    }

    /**
     * Preconditions: dataJsonArray is non-null, every element is a JSON object, and iconList holds
     * at least one bitmap per element at the same index; otherwise field access or indexing
     * throws. The saved ids are cleared first, then the new list is built and passed to
     * setDynamicShortcuts, which replaces the whole dynamic set; only then are the data and ids
     * saved. Throws ClassNotFoundException if the main activity class can't be loaded.
     */
    public static void createDynamicShortcut(Activity context, JSONArray dataJsonArray, Bitmap[] iconList) throws ClassNotFoundException {
        ShortcutManager shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
        String preIdJsonArrayStr = BaseApplication.getmSpHelper().readStringPreference(SHORTCUT_PRE_IDS);
        if (!TextUtils.isEmpty(preIdJsonArrayStr)) {
            try {
                JSONArray preIdJsonArray = new JSONArray(preIdJsonArrayStr);
                if (preIdJsonArray.length() != 0) {
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < preIdJsonArray.length(); i++) {
                        // The saved values were written as strings at the end of the previous
                        // call, so the cast holds for arrays this method wrote itself.
                        list.add((String) preIdJsonArray.get(i));
                    }
                    if (shortcutManager != null) {
                        // disableShortcuts also acts on pinned shortcuts with these ids, not only
                        // on the dynamic list.
                        shortcutManager.disableShortcuts(list);
                        shortcutManager.removeDynamicShortcuts(list);
                    }
                }
            } catch (JSONException e) {
                // A corrupt saved string is only logged. The new shortcuts are still built, and
                // the saved ids are overwritten at the end.
                LogProxy.e(TAG, "createDynamicShortcut: json array parse failed : " + preIdJsonArrayStr + ", e = " + e);
            }
        }
        List<ShortcutInfo> shortcutInfoList = new ArrayList<>();
        JSONArray idsJsonArray = new JSONArray();
        if (dataJsonArray.length() > 0) {

            for (int i = 0; i < dataJsonArray.length(); ++i) {
                JSONObject jsonObject = dataJsonArray.optJSONObject(i);
                Intent intent = new Intent(context, Class.forName("com.caldanor.icity.icityapp.modules.main.view.MainActivity"));
                intent.setAction(Intent.ACTION_MAIN);
                intent.putExtra("category", "dynamic"); //动态

                String type = jsonObject.optString("type");
                String title = jsonObject.optString("title");
                intent.putExtra("title", title);
                // An element with no type ends the whole method. Shortcuts built so far are
                // dropped, setDynamicShortcuts is not called and the preferences are not updated,
                // although the saved ids were already passed to disable and remove above.
                if (TextUtils.isEmpty(type)) {
                    return;
                } else if (type.startsWith("A_")) {
                    intent.putExtra("type", "app");
                    intent.putExtra("appId", jsonObject.optString("typeCode"));
                    intent.putExtra("cityCode", BaseApplication.getUserInfo().getCityCode());
                } else if (TextUtils.equals(type, "native")) {
                    intent.putExtra("type", type);
                    intent.putExtra("code", jsonObject.optString("typeCode"));
                } else if (type.startsWith("W_")) {
                    intent.putExtra("type", "web");
                    intent.putExtra("code", jsonObject.optString("typeCode"));
                    intent.putExtra("h5Title", jsonObject.optString("h5Title"));
                    intent.putExtra("gotoUrl", jsonObject.optString("gotoUrl"));
                }

                String id = jsonObject.optString("id");
                // The shortcut id joins id and title; for example, id '12' and title 'Bus' give
                // '12Bus'. The array saved for the next call keeps the same '12Bus'.
                ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(context, id + title)
                        .setShortLabel(title)
                        .setLongLabel(title)
                        .setIcon(Icon.createWithBitmap(iconList[i]))
                        .setIntent(intent)
                        .build();
                shortcutInfoList.add(shortcutInfo);

                idsJsonArray.put(id + title);
            }

            if (shortcutManager != null) {
                // Publishing and saving happen only when the manager exists. With a null manager
                // nothing is stored, and the saved ids from the earlier run stay in place.
                shortcutManager.setDynamicShortcuts(shortcutInfoList);
                BaseApplication.getmSpHelper().writeToPreferences(DYNAMIC_SHORTCUT, dataJsonArray.toString());
                BaseApplication.getmSpHelper().writeToPreferences(SHORTCUT_PRE_IDS, idsJsonArray.toString());
            } else {
                LogProxy.e(TAG, "createDynamicShortcut: ShortcutManager is null !");
            }
        } else {
            // An empty array publishes nothing. By this point the saved ids have already been
            // passed to disable and remove, and the preferences are left unchanged.
            LogProxy.i(TAG, "createDynamicShortcut: JSONArray's length is 0 !");
        }
    }
}
