/*
 * Lets the JavaScript side pick a photo from the system gallery, optionally crop it, and receive
 * it back as a compressed JPEG in base64 together with its file path. init must store the activity
 * first, because every permission check, intent and content query goes through it. useSystemAlbum
 * records the crop options, pickImage requests storage permissions if needed, and goPhotoAlbum
 * opens the gallery. Gallery and crop results are handled by the instance method onActivityResult,
 * which resolves the path, compresses and encodes the image, and sends JSON to
 * SySDKToJS.uploadFeedbackcb. Crop settings, the pick source and the crop output file are shared
 * through static fields across these steps.
 */
package org.cocos2dx.javascript.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.SySDKToJS;
import org.json.JSONObject;

public class UpLoadPic {

    /**
     * Created lazily by getInstance; the instance methods onActivityResult and startPhotoZoom are
     * reached through it.
     */
    static UpLoadPic s_common;

    public final static int REQUEST_CODE_CAMERA = 110;//启动相机REQUEST_CODE
    /**
     * onActivityResult tells the gallery result from the crop result by these codes.
     */
    public final static int REQUEST_CODE_ALBUM = 111;//启动相册REQUEST_CODE
    public final static int REQUEST_CODE_CROP = 112;//裁剪

    /**
     * Crop output size in pixels; it is passed to the crop intent only when both values are
     * non-zero.
     */
    public static Integer clipX = 0;
    public static Integer clipY = 0;
    /**
     * 1 sends the gallery result to the crop screen before replying; any other value replies with
     * the picked image directly.
     */
    public static Integer needClip = 0;
    public static Integer photoType = 1;//1相册 2相机

    /**
     * File the crop screen writes into; the crop result branch reads the image back from here, not
     * from the returned intent.
     */
    public static Uri uriClipUri = null;
    public static Uri mCameraUri = null;

    /**
     * Set by init before any pick; every permission check, intent and query goes through
     * this activity.
     */
    private static AppActivity instance = null;

    static public UpLoadPic getInstance() {
        if (s_common == null) {
            s_common = new UpLoadPic();
        }
        return s_common;
    }

    /**
     * type is ignored, so every request goes to the gallery.
     */
    public static void selectPhoto(String type, String info) {
        useSystemAlbum(info);
    }

    public static void init(AppActivity activity) {
        instance = activity;
    }

    //调用系统相册-选择图片
    public static void useSystemAlbum(String info) {
        // Resets the size so a request without clip values does not reuse the previous size.
        // needClip is read first and is not reset, so for {"needClip":1} the next getInt throws,
        // needClip becomes 1 and the size stays 0 by 0, which crops without a fixed output size.
        clipY = clipX = 0;
        try {
            JSONObject jsonObject = new JSONObject(info);
            needClip = jsonObject.getInt("needClip");
            clipX = jsonObject.getInt("clipX");
            clipY = jsonObject.getInt("clipY");
        } catch (Exception e) {
            e.printStackTrace();
        }
        pickImage();
    }

    public static void pickImage() {
        photoType = 1;
        //检查权限
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        // Only permissions not yet granted are collected. With none missing the gallery opens at
        // once; otherwise the request goes out with code 1001, and the gallery opens later from
        // onRequestPermissionsResult.
        List<String> permissionList = new ArrayList<String>();
        for (int i = 0, size = permissions.length; i < size; i++) {
            String value = permissions[i];
            if (ActivityCompat.checkSelfPermission(instance, value) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(value);
            }
        }
        if (permissionList.size() == 0) {
            goPhotoAlbum();
        } else {
            String[] permissionArr = permissionList.toArray(new String[permissionList.size()]);
            ActivityCompat.requestPermissions(instance, permissionArr, 1001);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1001) {
            boolean grant = true;
            for (int i = 0; i < permissions.length; i++) {
                // Any result but PERMISSION_GRANTED counts as a denial and every permission must be
                // granted; an empty result array counts as granted.
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    grant = false;
                }
            }
            // A denial is only logged, so the JavaScript side gets no reply for this request.
            if (grant) {
                goPhotoAlbum();
            } else {
                ComUtils.log("pickImage 失败");
            }

        }
    }

    public static void goPhotoAlbum() {
        // Picks from external image storage; the result comes back to onActivityResult with
        // REQUEST_CODE_ALBUM.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        instance.startActivityForResult(intent, REQUEST_CODE_ALBUM);
    }

    //相册调用 分版本处理
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private String handleImageOnKitkat(Intent data) {
        Uri uri = data.getData();//拿到uri之后根据版本的不同有不同的处理方法
        return changeUriToPath(uri);
    }

    /**
     * Turns a picked image URI into a file path in one of three ways: document URIs from the media
     * or downloads providers are looked up by id, other content URIs are queried directly, and
     * file URIs give their path. Below KitKat, or for any other kind, the result is null.
     */
    private String changeUriToPath(Uri uri) {
        String imagePath = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (DocumentsContract.isDocumentUri(instance, uri)) {
                String docId = DocumentsContract.getDocumentId(uri);
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // A media document id has the form "type:number"; for "image:42" the selection
                    // becomes "_id=42" on the external images table.
                    String id = docId.split(":")[1];
                    String selection = MediaStore.Images.Media._ID + "=" + id;
                    imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
                } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && docId.matches("\\d+")) {
                    // Only a numeric download document id names a row; any other leaves the path
                    // null.
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                    imagePath = getImagePath(contentUri, null);
                }
            } else if ("content".equalsIgnoreCase(uri.getScheme())) {
                //如果是content类型的uri，则使用普通方式处理
                imagePath = getImagePath(uri, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                //如果是file类型的uri，直接获取图片对应的路径
                imagePath = uri.getPath();
            }
        }
        return imagePath;
    }

    //相册调用
    private String handleImageBeforeKitkat(Intent data) {
        Uri uri = data.getData();
        return getImagePath(uri, null);
    }

    //相册调用
    @SuppressLint("Range")
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        //通过Uri和selection来获取真实的图片路径
        try (Cursor cursor = instance.getContentResolver().query(uri, null, selection, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
        }
        return path;
    }

    //裁剪再次调用系统裁剪
    public void startPhotoZoom(Uri uri) {
        // Asks the system crop screen for a square crop (aspect 1:1) of the picked image.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        if(clipX!=0&&clipY!=0) {
            intent.putExtra("outputX", clipX);
            intent.putExtra("outputY", clipY);
        }
        // On Android 7.0 and later a new target file is set only when photoType is 1; with
        // photoType 2 the previous uriClipUri is kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (photoType != 2) {
                if (photoType == 1) {//相册
                    //剪切后保存到该文件夹截图
                    uriClipUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/clip" + num + ".jpg");
                    Log.i("pickImg", "android 7.0调用相册= " + uriClipUri);
                }
            }
        } else {
        	//剪切后保存到该文件夹截图
            uriClipUri = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/clip" + num + ".jpg");
        }
        // num goes up after each crop, so consecutive crops write clip0.jpg, clip1.jpg and so on
        // instead of reusing one file.
        num++;
        Log.i("pickImg uriClipUri=====", uriClipUri + "");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriClipUri);
        // With return-data false the cropped image is not put into the result intent, so it must
        // be read from uriClipUri.
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        instance.startActivityForResult(intent, REQUEST_CODE_CROP);
    }
    /**
     * Encodes at JPEG quality 30 with NO_WRAP, giving one line with no line breaks; a null bitmap
     * returns null.
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
                baos.flush();
                baos.close();
                byte[] bitmapBytes = baos.toByteArray();
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i("pickImg", "io exception111");
        } finally {
            try {
                if (baos != null) {
                    baos.flush();
                    baos.close();
                }
            } catch (IOException e) {
                Log.i("pickImg", "io exception222");
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Gallery results either go to cropping or are replied to at once; crop results are replied to
     * only when photoType is 1. Any other request code, or a result that is not RESULT_OK, is
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String imagePath = null;
        if (requestCode == REQUEST_CODE_ALBUM && resultCode == Activity.RESULT_OK) {
            //相册的回调
            Log.i("pickImg ", "调用相册回调");
            if (data != null) {
                // Returns early because cropping starts a second activity; the reply is sent when
                // the crop result arrives.
                if (needClip == 1) {
                    startPhotoZoom(data.getData());
                    return;
                }
                if (resultCode == Activity.RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        //在4.4之后，选中相册中的图片不再返回图片真实的Uri了，而是一个封装过的uri
                        imagePath = handleImageOnKitkat(data);
                    } else {
                        //在4.4版本之前
                        imagePath = handleImageBeforeKitkat(data);
                    }
                }
                // An unresolved path still gets a reply, with "null" for the path and the image.
                Bitmap bm = BitmapFactory.decodeFile(imagePath);
                //压缩图片
                Bitmap newbitmap = compressImage(bm);
                String base64Bitmap = bitmapToBase64(newbitmap);

                // The path reply and the crop reply both pass the image through compressImage and
                // then bitmapToBase64, so it is JPEG-encoded twice: once by the size loop and once
                // more at quality 30.
                send2JsCommonUtils(imagePath, base64Bitmap);
            }
        } else if (requestCode == REQUEST_CODE_CROP && resultCode == Activity.RESULT_OK) {
            //裁剪完成后调用
            Log.i("pickImg", "裁剪完成" + (data != null ? data.getData() : null));
            if (data != null) {
                // photoType is 1 for every gallery pick, so crops started from here always reach
                // this reply.
                if (photoType == 1) {
                    if (resultCode == Activity.RESULT_OK) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            //在4.4之后，选中相册中的图片不再返回图片真实的Uri了，而是一个封装过的uri
                            imagePath = changeUriToPath(uriClipUri);
                        } else {
                            //在4.4版本之前
                            imagePath = getImagePath(uriClipUri, null);
                        }
                    }
                    Bitmap bm = BitmapFactory.decodeFile(imagePath);
                    //压缩图片
                    Bitmap newbitmap = compressImage(bm);
                    String base64Bitmap = bitmapToBase64(newbitmap);

                    send2JsCommonUtils(imagePath, base64Bitmap);
                }
            }
        }
    }

    /**
     * Encodes first at quality 30; if that is still over 100 KB, re-encodes from quality 20 down
     * to 0 in steps of 10. Size is counted in whole KB, so anything under 101 KB passes.
     */
    private Bitmap compressImage(Bitmap image) {
        Bitmap bitmap = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        if (image != null) {
            image.compress(Bitmap.CompressFormat.JPEG, 30, baos);
            int option = 20;
            // Integer division counts whole KB. For example, 350 KB at quality 30 is re-encoded at
            // 20, then 10, then 0, and stops once the result is at most 100 KB. After the
            // quality-0 pass option is -10, so the loop ends even if the image is still too large.
            while (baos.toByteArray().length / 1024 > 100 && option >= 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
                baos.reset();// 重置baos即清空baos
                image.compress(Bitmap.CompressFormat.JPEG, option, baos);// 这里压缩options%，把压缩后的数据存放到baos中
                option -= 10;// 每次都减少10
            }
            ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
            // Decoding again makes the returned Bitmap hold the reduced-quality pixels rather than
            // the original.
            bitmap = BitmapFactory.decodeStream(isBm);// 把ByteArrayInputStream数据生成图片
        }
        return bitmap;
    }


    /**
     * Builds the JSON by concatenation with no escaping, so a null path or image appears as the
     * bare text null inside quotes.
     */
    private void send2JsCommonUtils(String path, String base64Bitmap) {
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"filePath\":\"");//name
        builder.append(path);
        builder.append("\",");
        builder.append("\"base64Bitmap\":\"");
        builder.append(base64Bitmap);
        builder.append("\"");
        builder.append("}");
        ComUtils.log("pickImage " + builder.toString());
        ComUtils.log("base64Bitmap " + base64Bitmap);

        SySDKToJS.uploadFeedbackcb(builder.toString());
    }

    /**
     * Suffix for crop output file names, shared by all crops.
     */
    static public int num = 0;

    /**
     * Only logs; intents delivered here have no effect on picking.
     */
    public static void onNewIntent(Intent intent) {
        Log.d("RtmSdk", "=========== onNewIntent ");
    }

}
