/*
 * Captures the current activity's content view as an image file and shares images through the
 * Android share chooser, as a React Native module. getNativeScreenshot draws the view, then draws
 * every TextureView descendant onto the same bitmap, compresses the bitmap into a file from
 * getTempFile, and resolves the promise with that file's URI. shareImage takes either a file URL
 * or base64 data. Base64 data is first written into the "share" folder, then passed to shareFile,
 * and success is reported through the callback. ensureInside checks each built path against its
 * base folder.
 */
package com.raldano.reactviews;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class ScreenshotReact extends ReactContextBaseJavaModule {
  private final ReactApplicationContext reactContext;
  private static final String TEMP_FILE_PREFIX = "ReactNative-snapshot-image";

  public String TAG = "TIME_COMPUTE";

  public ScreenshotReact(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  @Override
  public String getName() {
    // The JavaScript side finds this module under this name.
    return "ScreenshotReact";
  }

  @Override
  public Map<String, Object> getConstants() {
    return Collections.emptyMap();
  }

  @Override
  public void onCatalystInstanceDestroy() {
    super.onCatalystInstanceDestroy();
  }
  @ReactMethod
  public void getNativeScreenshot(String tag, ReadableMap option, Promise promise){
    OutputStream os = null;
    View view = getCurrentActivity().getWindow().getDecorView().findViewById(android.R.id.content);
    if (view == null) {
      promise.reject("ERROR_UNABLE_TO_SNAPSHOT", "No view found with reactTag: ");
    }else{
      String extension = option.getString("format"); // {jpg, webm, png}
      String result = option.getString("result");
      Bitmap.CompressFormat format = null;

      // "jpg" maps to JPEG, "webm" to WEBP, and any other value, including "png", to PNG. The
      // extension string itself is still used unchanged as the file suffix.
      if (extension.equals("jpg"))
        format = Bitmap.CompressFormat.JPEG;
      else if (extension.equals("webm"))
          format = Bitmap.CompressFormat.WEBP;
      else
        format = Bitmap.CompressFormat.PNG;
      
      double quality = option.getDouble("quality");
      File casheFile = null;
      try {
        /* Create the output file, optionally inside the given folder.*/
        if("tmpfile".equals(result) && option.hasKey("folder_name")){
          String folderName = option.getString("folder_name");
          // folder_name is resolved under the app's files directory. A name that leaves it makes
          // getTempFile throw, which the catch below turns into a rejection.
          casheFile = getTempFile(getReactApplicationContext(), extension, tag, folderName);
        }else if("tmpfile".equals(result)){
          casheFile = getTempFile(getReactApplicationContext(), extension, tag);
        }


      } catch (Exception e) {
          promise.reject("ERROR_UNABLE_TO_SNAPSHOT", "Failed to snapshot view tag ");
          return;
      }

      int width = view.getWidth();
      int height = view.getHeight();
      // A view that is not laid out has zero size. Bitmap.createBitmap would throw for it, so it
      // is rejected here first.
      if (width <= 0 || height <= 0) {
        promise.reject("ERROR_UNABLE_TO_SNAPSHOT", "Impossible to snapshot the view: view is invalid");
        return;
      }
      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas c = new Canvas(bitmap);
      
      // The normal hierarchy is drawn first, so texture frames drawn afterwards land on top of it.
      view.draw(c);

      // Only leaf views are returned. TextureView is not a ViewGroup, so each one appears in the
      // list.
      List<View>  childrenList=getAllChildren(view);
      for (View childView: childrenList){
        /* TextureView content (video, maps) is not drawn by view.draw,
           so render each texture view onto the same bitmap.
        */
        if(childView instanceof TextureView){
          ((TextureView) childView).setOpaque(true);
                // Copies the texture's current frame at the child's own size.
                Bitmap bitmapBuffer = ((TextureView) childView).getBitmap(childView.getWidth(),childView.getHeight());
                int drawChildLeft = 0, drawChildTop = 0;
          // The offset adds the positions of the child and of each parent below the captured view.
          // For example, child left 10, parent left 20 and padding 0 give x = 30.
          for (View v = childView; v != view; v = (View) v.getParent()) {
            drawChildLeft += v.getLeft();
            drawChildTop += v.getTop();
          }
          drawChildLeft += childView.getPaddingLeft();
          drawChildTop += childView.getPaddingTop();
          c.drawBitmap(bitmapBuffer, drawChildLeft,drawChildTop, null);

        }

      }      
      // Only a "tmpfile" result opens a stream. Any other value is rejected and nothing is written.
      try {
        if("tmpfile".equals(result)){
          // casheFile is set here, because a "tmpfile" result either got a file or returned early
          // at the earlier catch.
          os = new FileOutputStream(casheFile);
        } else {
          promise.reject("ERROR_UNABLE_TO_SNAPSHOT", "Unsupported result: " + result);
        }
      } catch (Exception e) {
        e.printStackTrace();
        promise.reject("ERROR_UNABLE_TO_SNAPSHOT", "Failed to capture view snapshot");
      }

      if (os != null) {
        // Quality is scaled to the 0–100 range compress expects, for example 0.8 gives 80.
        bitmap.compress(format, (int)(100.0 * quality), os);
        try {
          os.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
        promise.resolve(Uri.fromFile(casheFile).toString());
      }

    }
  }
  
  @ReactMethod
   public void shareImage(ReadableMap options, Callback callback) {
    // Without "url" nothing is shared and the callback gets false.
    if (options.hasKey("url")) {
      String urlString = options.getString("url");
      String socialMessage ="";
      if (options.hasKey("message")) {
      socialMessage = options.getString("message");
      }
      if(isBase64Data(urlString)){
        try {
          // Keeps the text after the first comma of a "prefix,payload" data URL as the base64
          // payload.
          String Base64data = options.getString("url").split(",")[1];
          File folder = new File(getReactApplicationContext().getFilesDir().getAbsolutePath()+"/share");
            if (!folder.exists()) {
            folder.mkdirs();
          }
          // The file is named by the current time and always given a .jpg suffix, whatever the
          // data's real format.
          File f = new File(folder,System.currentTimeMillis()+".jpg");
          try (FileOutputStream fos = new FileOutputStream(f)) {
            fos.write(Base64.decode(Base64data, Base64.DEFAULT));
          }
          shareFile(f.getAbsolutePath(),socialMessage);
          callback.invoke(true);
        } catch (Exception e) {
          Log.d("OUTPUTT","Error: "+e);
          callback.invoke(false);
        }
      }else{
        String filePath = options.getString("url").substring(7);
        try {
          shareFile(filePath,socialMessage);
          callback.invoke(true);
        }catch (Exception e) {
          callback.invoke(false);
          Log.d("URI","method error"+e);
        }
      }
    }else{
     callback.invoke(false);
    }
  }

  /**
   * Any URL not starting with "file" is treated as base64 data.
   */
  private Boolean isBase64Data(String base64OrFile){
    return base64OrFile.startsWith("file") ? false : true;
  }
  private void shareFile(String filePath, String textMessage) throws Exception{
    File file = new File(filePath);

    // The file passes if it is readable or simply exists. Otherwise FileNotFoundException is
    // thrown, and shareImage turns that into a false callback.
    if (file.canRead() || file.exists()) {
    // FileProvider.getUriForFile throws unless a provider with this authority is declared and its
    // paths cover the file. shareImage's catch reports that as false.
    Uri path = FileProvider.getUriForFile(getCurrentActivity(),
    "com.raldano", file);
    Intent shareIntent = new Intent();
    shareIntent.setAction(Intent.ACTION_SEND);
    shareIntent.putExtra(Intent.EXTRA_TEXT, textMessage);
    shareIntent.putExtra(Intent.EXTRA_STREAM, path);
    // The read grant lets the receiving app open the content URI.
    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    shareIntent.setType("image/*");
    getCurrentActivity().startActivity(Intent.createChooser(shareIntent,"Share..."));
  } else {
   throw new FileNotFoundException("Share file does not exist or doesn't have right permission");
  }
  }
  private List<View> getAllChildren(View v) {
    // A non-group view is a leaf and is returned on its own. A ViewGroup with no children adds
    // nothing.
    if (!(v instanceof ViewGroup)) {
      List<View> vinit = new ArrayList<View>();
      vinit.add(v);
      return vinit;
    }
 
    List<View> result = new ArrayList<View>();
    ViewGroup vg = (ViewGroup) v;
    for (int i = 0; i < vg.getChildCount(); i++) {
 
      View child = vg.getChildAt(i);
 
 
      result.addAll(getAllChildren(child));
    }
 
    return result;
  }


  /** Create a File for saving an image */
  public File getTempFile(Context context, String extension, String tag) throws IOException{
      File tmpFile;
      String ext = "."+extension;
      File folder = new File(context.getFilesDir().getAbsolutePath()+"/share");
        if (!folder.exists()) {
         folder.mkdirs();
        }
      // A null tag falls back to a millisecond timestamp as the file name.
      if (tag != null) {
          tmpFile = new File(context.getFilesDir().getAbsolutePath()+"/share/"+tag + ext);
      }else {
           tmpFile = new File(context.getFilesDir().getAbsolutePath()+"/share/"+System.currentTimeMillis() + ext);
      }
      // A tag such as "../x" resolves outside "share", so an IOException is thrown.
      ensureInside(folder, tmpFile);

   // An older file with the same name is removed, so the capture starts from a fresh file.
   if (tmpFile.exists()) {
      tmpFile.delete();
   }

   return tmpFile;
  }

   public File getTempFile(Context context, String extension, String tag, String folderName) throws IOException{
      File tmpFile;
     String ext = "."+extension;
      File folder = new File(context.getFilesDir().getAbsolutePath()+"/"+folderName);
      // folderName is checked before mkdirs, so a name that escapes the files directory throws
      // before any folder is created.
      ensureInside(context.getFilesDir(), folder);
        if (!folder.exists()) {
         folder.mkdirs();
        }
      if (tag != null) {
          tmpFile = new File(context.getFilesDir().getAbsolutePath()+"/"+folderName+"/"+tag+ext);
      }else {
           tmpFile = new File(context.getFilesDir().getAbsolutePath()+"/"+folderName+"/"+System.currentTimeMillis()+ext);
      }
      // The tag is checked against the resolved folder, the same way as in the two-argument
      // overload.
      ensureInside(folder, tmpFile);

   if (tmpFile.exists()) {
      tmpFile.delete();
   }

   return tmpFile;
  }

  private static void ensureInside(File base, File file) throws IOException {
    // Canonical paths resolve "..", "." and symbolic links before the comparison.
    String basePath = base.getCanonicalPath();
    String filePath = file.getCanonicalPath();
    // The separator is appended so that a sibling such as "/files/share2" does not pass for the
    // base "/files/share". The base path itself is accepted.
    if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
      throw new IOException("Path is outside of " + basePath);
    }
  }

}
