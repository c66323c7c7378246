/*
 * Launches the device camera to capture a photo into a given file, and resolves content URIs back
 * to file paths. Both take-photo methods pin the capture intent to a camera package chosen by
 * setCameraPackage, which searches installed apps by label through findCameraPackage and falls
 * back to a default package name. The output URI is a FileProvider URI from API 24 on and a plain
 * file URI before that. After launching, each method asks the media scanner to index the target
 * file.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * @description 调用系统相机工具类
 */

public class CameraHelper {

    /**
     * 获取Uri对应的文件的路径
     */
    public static String getPathFromUri(Activity activity, Uri uri) {
        // From API 19 on the lookup is delegated to UriPathHelper, and the cursor query below only
        // serves older systems.
        if (Build.VERSION.SDK_INT >= 19) {
            return UriPathHelper.getPath(activity, uri);
        }
        String[] proj = {MediaStore.Images.Media.DATA};
        //好像是android多媒体数据库的封装接口，具体的看Android文档
        Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
        //获得数据列的索引值
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        //将光标移至开头 ，这个很重要，不小心很容易引起越界
        cursor.moveToFirst();
        //最后根据索引值获取图片路径
        String path = cursor.getString(column_index);
        return path;
    }

    /**
     * 查找系统相机拍照的包名
     */
    public static String findCameraPackage(Activity activity) {
        try {
            //获得系统安装的所有应用包的信息
            String packageName = null;
            // Any failure while fetching the package list falls to the outer catch, which returns
            // null.
            List<PackageInfo> installedPackages = activity.getPackageManager().getInstalledPackages(0);
            for (int j = 0; j < installedPackages.size(); j++) {
                try {
                    PackageInfo pInfo = installedPackages.get(j);
                    String name = pInfo.applicationInfo.loadLabel(
                            activity.getPackageManager()).toString();// 应用程序名
                    // Each installed app's label must equal a name in this fixed list. A later
                    // match replaces an earlier one. The loop stops at the first match that is a
                    // system package, so a system camera wins once it is reached.
                    if (Arrays.asList("相机,照相机,照相,拍照,摄像,Camera,camera".split(",")).contains(name)) {
                        packageName = pInfo.packageName;
                        // 判定此包是否为系统软件包，如果是则跳出循环
                        if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return packageName;
        } catch (Exception ee) {
            ee.printStackTrace();
        }
        return null;
    }

    /**
     * 调用系统相机拍照，相机朝后置
     */
    public static void takePhoto(Activity activity, File file) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            setCameraPackage(activity, intent);
            // This method sends facing extra 0 and takePhotoForResult sends 1. These are extras
            // that the camera app may read or ignore.
            intent.putExtra("android.intent.extras.CAMERA_FACING", 0);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= 24) {
                // The authority must match a FileProvider declared in the app manifest, or
                // getUriForFile throws. The catch below then swallows the error and no camera
                // opens.
                uri = FileProvider.getUriForFile(activity, "com.allanor.assessment.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.putExtra("autofocus", true); // 自动对焦
                intent.putExtra("fullScreen", false); // 全屏
                intent.putExtra("showActionIcons", false);
                uri = Uri.fromFile(file);
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The result comes back to the activity with the fixed request code 17.
            activity.startActivityForResult(intent, 17);
            scanMediaFile(activity, file); // 通知媒体库扫描该文件
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void takePhotoForResult(Activity activity, File file, int requestCode) {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            setCameraPackage(activity, intent);
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);

            if (Build.VERSION.SDK_INT >= 24) {
                Uri uri = FileProvider.getUriForFile(activity, "com.allanor.assessment.fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                intent.putExtra("camerasensortype", 1);
            } else {
                intent.putExtra("autofocus", true); // 自动对焦
                intent.putExtra("fullScreen", false); // 全屏
                intent.putExtra("showActionIcons", false); // 显示拍摄按钮
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
            }
            // The result comes back with the caller's requestCode rather than the fixed 17 that
            // takePhoto uses.
            activity.startActivityForResult(intent, requestCode);
            scanMediaFile(activity, file); // 通知媒体库扫描该文件
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 发送广播通知媒体扫描器扫描该文件
    public static void scanMediaFile(Activity activity, File photo) {
        // Uses a plain file URI at every API level, unlike the capture intent.
        Uri data = Uri.fromFile(photo);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(data);
        activity.sendBroadcast(intent);
    }

    public static void setCameraPackage(Activity activity, Intent intent) {
        try {
            String cameraPackageName = findCameraPackage(activity);
            // If no label matches or the lookup throws, this default name is tried instead.
            if (cameraPackageName == null) {
                cameraPackageName = "com.android.camera"; // 默认相机设置
            }
            // 判断是否存在系统相机包
            if (activity.getPackageManager().getLaunchIntentForPackage(cameraPackageName) != null) {
                intent.setPackage(cameraPackageName);
            }
        } catch (Exception e1) {
            // Errors leave the intent unchanged, so capture still goes ahead with the implicit
            // intent.
            e1.printStackTrace();
        }
    }

}
