/*
 * Shows an update prompt as a centered activity. It reads the version and description from the
 * intent and builds the message text. The OK button works through up to three steps before
 * downloading: a storage permission check, on Android O and later the permission to install
 * unknown apps, and then a download run by DownloadAppService, with progress shown in a dialog.
 * Results from the permission request (code 2) and the install-sources settings screen (code 11)
 * come back through the callbacks at the end. Only the cancel button closes the prompt.
 */
package com.dalvadex.shangm.act;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.app.DownloadAppService;
import com.dalvadex.shangm.utils.StringUtils;

public class updateNoticeAct extends Activity {
	public static final String TAG = updateNoticeAct.class.getSimpleName();
	private Context mContext;
	private AlertDialog toSettingDialog;
	private String ver;
	private String desc;
	ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_update_notice);

		ver=getIntent().getStringExtra("ver");
		desc=getIntent().getStringExtra("desc");

		mContext = this;

		// Touches outside the window do not close it, so the user must pick OK or cancel.
		this.setFinishOnTouchOutside(false);

		getWindow().setGravity(Gravity.CENTER);

		// Example: ver "2.1" with an empty desc gives the new-version label, "2.1", a blank line,
		// the update-content label, and then the default experience text. An empty ver drops the
		// first line entirely.
		StringBuilder sb=new StringBuilder();
		if(!StringUtils.isEmpty(ver))
		{
			sb.append(getResources().getString(R.string.lb_new_version)+ver+"\n\n");
		}

		sb.append(getResources().getString(R.string.lb_update_content));
		if(!StringUtils.isEmpty(desc)){
			sb.append(desc);
		}
		else
		{
			sb.append(getResources().getString(R.string.lb_update_experience));
		}

		TextView content=(TextView)findViewById(R.id.umeng_update_content);
		content.setText(sb.toString());

		findViewById(R.id.umeng_update_id_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Storage permission is checked first. Without it, no download starts, and the
				// user must tap OK again after granting it.
				if(!MyAlbumAct.checkReadPermissions(mContext))
				{
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						String[] permissionsArr={Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
						// Asks for both storage permissions under request code 2; the answer
						// arrives in onRequestPermissionsResult.
						requestPermissions(permissionsArr,2);
					}
					else
					{
						// Below Android M, permissions cannot be requested at runtime, so the user
						// is sent to the app's settings page instead.
						toPermissionSettingDialog(mContext,getString(R.string.lb_permission_read_external_storage));
					}
				}
				else
				{
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O)
					{
						// From Android O, installing the downloaded package needs this permission.
						// Without it, the settings screen opens under request code 11, and
						// onActivityResult starts the download if that screen returns RESULT_OK.
						boolean installAllowed = getPackageManager().canRequestPackageInstalls();
						if(!installAllowed)
						{
							Intent intent=new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
							startActivityForResult(intent, 11);
						}
						else {
							pd = new ProgressDialog(mContext);
							pd.setCancelable(false);
							pd.setCanceledOnTouchOutside(false);
							pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
							pd.setMessage(getResources().getString(R.string.lb_down_new_apk_ing));
							// Both numbers in the progress label are shown as kilobytes.
							pd.setProgressNumberFormat("%dKB / %dKB");
							pd.show();

							// The dialog is passed to the download task, which therefore owns
							// updating and closing it.
							DownloadAppService update=new DownloadAppService(ver,mContext,pd);
							update.execute();
						}
					}
					else
					{
						pd = new ProgressDialog(mContext);
						pd.setCancelable(false);
						pd.setCanceledOnTouchOutside(false);
						pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						pd.setMessage(getResources().getString(R.string.lb_down_new_apk_ing));
						pd.setProgressNumberFormat("%dKB / %dKB");
						pd.show();

						DownloadAppService update=new DownloadAppService(ver,mContext,pd);
						update.execute();
					}
				}
			}
		});

		findViewById(R.id.umeng_update_id_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling super, which skips the default back handling, so the back
		// key does not close this prompt.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void toPermissionSettingDialog(final Context mContext,String tip) {
		if( mContext != null) {
			// One dialog instance is created lazily and reused on later calls.
			if(toSettingDialog==null )
				toSettingDialog = new AlertDialog.Builder(mContext).create();

			toSettingDialog.show();
			// Setting the content view after show() replaces the AlertDialog's own layout with the
			// custom one, so the lookups below find views in that layout.
			toSettingDialog.getWindow().setContentView(R.layout.dialog_pull_ts_data_confirm);
			toSettingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			((TextView)toSettingDialog.findViewById(R.id.tv_content)).setText(tip);
			TextView tv_sure=(TextView)toSettingDialog.getWindow().findViewById(R.id.tv_sure);
			tv_sure.setText(mContext.getString(R.string.lb_ts_pull_adialog_ok));
			tv_sure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					toSettingDialog.dismiss();
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// From API 9 the app-details settings action is used with a package URI. Older
					// versions open the settings app's InstalledAppDetails screen by class name.
					if (Build.VERSION.SDK_INT >= 9) {
						intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
						intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
						startActivity(intent);
					} else if (Build.VERSION.SDK_INT <= 8) {
						intent.setAction(Intent.ACTION_VIEW);
						intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
						intent.putExtra("com.android.settings.ApplicationPkgName", mContext.getPackageName());
						startActivity(intent);
					}
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reached after the install-sources settings screen opened from the OK button (code 11);
		// only RESULT_OK starts the download.
		if(resultCode==RESULT_OK&&requestCode==11)
		{
			pd = new ProgressDialog(mContext);
			pd.setCancelable(false);
			pd.setCanceledOnTouchOutside(false);
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage(getResources().getString(R.string.lb_down_new_apk_ing));
			pd.setProgressNumberFormat("%dKB / %dKB");
			pd.show();

			DownloadAppService update=new DownloadAppService(ver,mContext,pd);
			update.execute();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty result array, as with a cancelled request, is ignored.
		if(grantResults.length>0)
		{
			// Only the first result, for WRITE_EXTERNAL_STORAGE, is checked. A denial shows the
			// settings dialog, while a grant does nothing further until OK is tapped again.
			if(requestCode==2&&grantResults[0]!= PackageManager.PERMISSION_GRANTED )
			{
				toPermissionSettingDialog(mContext,getString(R.string.lb_permission_read_external_storage));
			}
		}
	}
}
