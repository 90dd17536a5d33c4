/*
 * Lets Lua pick an avatar from the gallery or the camera, crop it, and receive the saved file
 * name. apply stores the Lua callback, picks a temp file location, registers the lifecycle
 * observer and shows a chooser dialog. The gallery branch copies the picked content into
 * mFileTemp, and the camera branch writes its photo directly, before either launches CropImage.
 * The observer routes results by request code. After cropping, the image is decoded from
 * mFileTemp, saved as MyIcon.png in private storage, and the name goes to the Lua callback.
 * callbackMethodId and mFileTemp are static and shared by the whole flow, so a new apply replaces
 * the state of any earlier one.
 */
package com.daldetor.libawbase.func;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.daldetor.libawbase.Cocos2dxActivityUtil;
import com.daldetor.libawbase.Cocos2dxActivityWrapper;
import com.daldetor.libawbase.ILifecycleObserver;
import com.daldetor.libawbase.LifecycleObserverAdapter;
import com.daldetor.libawbase.cropImage.CropImage;
import com.daldetor.libawbase.cropImage.InternalStorageContentProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ChooseFaceFunc {
	private static final String TAG = ChooseFaceFunc.class.getSimpleName();

	//照相权限
	private static final int CLIPIMAGE_CAMERA_CODE = 2019040905;

	public static final String IMAGE_UNSPECIFIED = "image/*"; // 相册
	//图片请求编号
	private static final int PICK_REQUEST_CODE = 2019040901;
	private static final int CAMERA_REQUEST_CODE = 2019040902;
	private static final int CLIPIMAGE_PICK_REQUEST_CODE =2019040903;
	private static final int CLIPIMAGE_CAMERA_REQUEST_CODE=2019040904;
	private static final int CLIPIMAGE_CAMERA_WRITE_CODE = 2019040906;
	/**
	 * Lua function handle that receives the result, or -1 when none is held.
	 */
	private static int callbackMethodId = -1;
	private static File mFileTemp; //裁剪的图片位置

	private static final int CLIP_ASPECT_X = 240;// 输出图像x的大小
	private static final int CLIP_ASPECT_Y = 240;// 输出图像y的大小

	/**
	 * 打开对话框选择图片
	 * @param handleID Lua传入的函数
	 */
	public static void apply(final int handleID) {
		// A handle kept from an earlier apply is released before the new one is stored, so only
		// one callback is held at a time.
		if(callbackMethodId != -1){
			Cocos2dxLuaJavaBridge.releaseLuaFunction(callbackMethodId);
			callbackMethodId = -1;
		}
		callbackMethodId = handleID;
		boolean storageState = false;
		String state = Environment.getExternalStorageState();
		// The temp file goes to external storage only when the media is mounted and, from Android
		// 6.0, write permission is already granted. Otherwise it goes to the app's internal files
		// directory.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// 检查权限 android 6.0之后
			int hasStoragePermission = ContextCompat.checkSelfPermission(Cocos2dxActivityWrapper.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
			storageState = (hasStoragePermission == PackageManager.PERMISSION_GRANTED && Environment.MEDIA_MOUNTED.equals(state));
			if(storageState){
				mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
			}
			else{
				// 使用内存路径
				mFileTemp = new File(Cocos2dxActivityWrapper.getContext().getFilesDir(), "temp.jpg");
			}
		}
		else {
			storageState = Environment.MEDIA_MOUNTED.equals(state);
			if(storageState){
				mFileTemp = new File(Environment.getExternalStorageDirectory(),"temp.jpg");
			}
			else{
				// 使用内存路径
				mFileTemp = new File(Cocos2dxActivityWrapper.getContext().getFilesDir(), "temp.jpg");
			}
		}
		//获取当前界面
		Cocos2dxActivityWrapper context = Cocos2dxActivityWrapper.getContext();
		// Activity results and permission answers reach this class only through this observer, so
		// it is added before the dialog can start anything.
		context.addObserver(observer);
		Cocos2dxActivityUtil.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// Index 0 opens the gallery, and index 2 only closes the dialog. Index 1 opens the
				// camera at once only when applyPermission finds both permissions granted;
				// otherwise the observer opens it after the user grants them.
				final CharSequence[] items = {"手机相册","手机拍照","取消"};
				AlertDialog dlg = new AlertDialog.Builder(Cocos2dxActivityWrapper.getContext())
						.setTitle("选择图片")
						.setItems(items,new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								//这里item是根据选择的方式，
								if(which == 0){
									Log.d("xiangce","手机选图");
									Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
									intent.setType(IMAGE_UNSPECIFIED);
									// The gallery intent starts after a 50 ms delay, and only if
									// the wrapper activity still exists at that point.
									Cocos2dxActivityUtil.runOnUIThreadDelay(new Runnable() {
										@Override
										public void run() {
											//获取当前界面
											Cocos2dxActivityWrapper context = Cocos2dxActivityWrapper.getContext();
											if(context != null ) {
												//打开相册,会自动回调onActivityResult;
												context.startActivityForResult(intent, PICK_REQUEST_CODE);
											}
										}
									},50);

								}
								else if (which == 1 && applyPermission(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},CLIPIMAGE_CAMERA_CODE)) {
									//已有照相和存储权限才打开相机
									ChooseFaceFunc.OpenCamera();
								}
							}
						})
						.create();
				dlg.show();
			}
		});
	}

	/**
	 * Launches CropImage on the file at mFileTemp with a 3:3 (square) aspect and scaling enabled.
	 * Its result comes back under CLIPIMAGE_CAMERA_REQUEST_CODE. Nothing happens if the wrapper
	 * activity is gone.
	 */
	private static void startCropImage() {
		Cocos2dxActivityWrapper context = Cocos2dxActivityWrapper.getContext();
		if(context != null) {
			Intent intent = new Intent(context, CropImage.class);
			intent.putExtra("image-path", mFileTemp.getPath());
			intent.putExtra("scale", true);
			intent.putExtra("aspectX", 3);
			intent.putExtra("aspectY", 3);
			//CLIPIMAGE_CAMERA_REQUEST_CODE会回调裁剪成功调用的方法
			context.startActivityForResult(intent, CLIPIMAGE_CAMERA_REQUEST_CODE);
		}
	}

	/**
	 * 获取图片裁减后的路径和返回到Lua
	 * @param bitmap 界面范围的bitmap
	 */
	private static void SaveBmpAndReturn(Bitmap bitmap) {
		// Writes the bitmap as PNG to MyIcon.png in the app's private files directory, replacing
		// any earlier file, and sends that bare name, not a full path, to Lua. Android ignores the
		// quality argument 50 for PNG, which is lossless.
		Log.e(TAG,"保存图片");
		FileOutputStream outputStream = null;
		try {
			outputStream = Cocos2dxActivityWrapper.getContext().openFileOutput("MyIcon.png", Context.MODE_PRIVATE);
			bitmap.compress(Bitmap.CompressFormat.PNG, 50, outputStream);
			outputStream.flush();
			outputStream.close();
			Log.i(TAG,"已经保存");
			//回调到Lua得到文件路径
			Cocos2dxActivityUtil.runOnResumed(new Runnable(){
				@Override
				public void run(){
					Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable(){
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callbackMethodId,"MyIcon.png");
						}
					},50);
				}
			});
		} catch (FileNotFoundException e) {
			// A write failure is only printed, and Lua then gets no callback.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Handles activity results and permission answers that the wrapper activity forwards once
	 * apply has added this observer.
	 */
	private static final ILifecycleObserver observer = new LifecycleObserverAdapter() {
		@Override
		public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
			// 权限申请结果
			// 需要的权限都打开再走
			if (requestCode != CLIPIMAGE_CAMERA_CODE) {
				return;
			}
			// An empty result array means the request was interrupted, and it is treated as a
			// refusal.
			if (grantResults.length == 0){
				//没有权限
				AdsHelpFunc.ToShowToast("需要授权相机和存储权限", Toast.LENGTH_LONG);
				return;
			}
			// The camera opens only if every requested permission came back granted. For example,
			// two results with one denied give a count of 1 of 2, so only the toast is shown.
			int count=0;
			for (int grantResult : grantResults) {
				if (grantResult == PackageManager.PERMISSION_GRANTED) {
					count++;
				}
			}
			if (count == grantResults.length){
                OpenCamera();
            }
			else{
			    //提示需要授权
				AdsHelpFunc.ToShowToast("需要授权相机和存储权限", Toast.LENGTH_LONG);
			}
		}

		@Override
		public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
			// 获取照片
			if (resultCode == Activity.RESULT_CANCELED) {
				return;
			}
			switch (requestCode) {
				// Saves the bitmap carried in the "data" extra.
				case CLIPIMAGE_PICK_REQUEST_CODE:
					Log.e(TAG,"data ="+data);
					if (data != null) {
						Log.e(TAG,"data is data");
						SaveBmpAndReturn(data.getParcelableExtra("data"));
					}
					break;
				case CLIPIMAGE_CAMERA_REQUEST_CODE:
					// A non-null image-path extra only signals success; the cropped bitmap is read
					// back from mFileTemp, the path that was handed to CropImage.
					if (data != null) {
						//获取图片的路径
						String path = data.getStringExtra("image-path");
						if(path == null){
							return ;
						}
						Bitmap bitmap = BitmapFactory.decodeFile(mFileTemp.getPath());
						SaveBmpAndReturn(bitmap);
					}
					break;
				case PICK_REQUEST_CODE:
					Log.d(TAG,"选取图片返回");

					if(data != null) {
						try{
							// The picked content is copied into mFileTemp so the crop step can
							// work on a file path; a failed copy starts no crop.
							InputStream inputStream = Cocos2dxActivityWrapper.getContext().getContentResolver().openInputStream(data.getData());
							FileOutputStream fileOutputStream = new FileOutputStream(mFileTemp);
							copyStream(inputStream,fileOutputStream);
							fileOutputStream.close();
							inputStream.close();
							startCropImage();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e){
							e.printStackTrace();
						}
					}
					break;
				// The photo is not read from data here; cropping starts from the file at
				// mFileTemp.
				case CAMERA_REQUEST_CODE:
					startCropImage();
					break;
			}
		}
	};

	/**
	 * Returns true when every listed permission is already granted or the platform is older than
	 * 6.0. Otherwise it requests only the denied permissions under requestCode and returns false,
	 * and the answer arrives later in onRequestPermissionsResult.
	 */
	public static boolean applyPermission(String[] requestPermissions,int requestCode){
		List<String> needRequestPermission = new ArrayList<>();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//运行时权限
			for (int i = 0; i < requestPermissions.length; i++) {
				if (ContextCompat.checkSelfPermission(Cocos2dxActivityWrapper.getContext(), requestPermissions[i]) == PackageManager.PERMISSION_DENIED) {//未授权
					needRequestPermission.add(requestPermissions[i]);//添加到需要申请列表
				}
			}

			if (needRequestPermission.size() > 0) {
				((Activity) Cocos2dxActivity.getContext()).requestPermissions(needRequestPermission.toArray(new String[]{}), requestCode);
				return false;
			}
		}
		return true;
	}

	/**
	 * Copies to the end of the input in chunks of up to 1024 bytes. Neither stream is closed here,
	 * so the caller closes both.
	 */
	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[1024];

		int numRead;
		while((numRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, numRead);
		}
	}

    /**
     * Starts the camera after 50 ms under CAMERA_REQUEST_CODE. With storage permission and mounted
     * media, the photo goes to temp.jpg on external storage, which also resets mFileTemp.
     * Otherwise the output target is the internal content provider URI, and mFileTemp keeps the
     * value apply gave it.
     */
    public static void OpenCamera(){
        Intent intent =new  Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri imageUri=null;
        String  state = Environment.getExternalStorageState();
        // 检查存储权限
        int hasStoragePermission = ContextCompat.checkSelfPermission(Cocos2dxActivityWrapper.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(hasStoragePermission == PackageManager.PERMISSION_GRANTED
        && Environment.MEDIA_MOUNTED.equals(state)){
            mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
            imageUri = Uri.fromFile(mFileTemp);
        }
        else{
            // 使用内存路径
            imageUri = InternalStorageContentProvider.CONTENT_URI;
        }

        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("return-data", true);
        Cocos2dxActivityUtil.runOnUIThreadDelay(new Runnable() {
            @Override
            public void run() {
                //获取当前界面
                Cocos2dxActivityWrapper context = Cocos2dxActivityWrapper.getContext();
                if (context != null) {
                    //打开相机,会自动回调onActivityResult;
                    context.startActivityForResult(intent, CAMERA_REQUEST_CODE);
                }
            }
        },50);
    }


}
