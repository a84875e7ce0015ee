package com.alvania.dyjgt.m;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class CaijiActivity extends Activity implements View.OnClickListener {

	final String urlStr = Utils.SITE_URL + "/index.php?g=Sign&m=sign&a=sign";

	
	private TextView txtPromt, txtNfcid, txtGpsLong, txtGpsLat;
	private ImageView imgResultImage;
	private Button didiancaijiBtn;
	

	// NFC
	private NfcAdapter nfcAdapter = null;

	// such as a Tag from an Intent
	private Tag tagFromIntent;

	private PendingIntent mPendingIntent = null;

	private static IntentFilter[] mFilters;
	private static String[][] mTechLists;

	private boolean isNFC_support = false;

	// GpsServiceListener 广播的位置
	private final BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			txtGpsLong.setText("经度:" + intent.getStringExtra("long"));
			txtGpsLat.setText("纬度:" + intent.getStringExtra("lat"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_caiji);
		setupViews();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		YdApplication yapp = (YdApplication) getApplication();
		if(yapp.getUserid() == null || yapp.getUserid().equals("")) {
			Toast.makeText(CaijiActivity.this, "请登陆后再试", Toast.LENGTH_SHORT)
			.show();
			finish();
		}
		else {
			initNFCData();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(locationReceiver, new IntentFilter("NEW LOCATION SENT"));
		if (isNFC_support) {
			startNFC_Listener();
			if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(getIntent()
					.getAction())) {
				processIntent(getIntent());
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(locationReceiver);
		if (isNFC_support) {
			stopNFC_Listener();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.i("Foreground dispatch", "Discovered tag with intent: " + intent);
		super.onNewIntent(intent);
		if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction())) {
			processIntent(intent);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.didiancaiji) {					
			caijiRedirect();
		}
		else {
			Toast.makeText(CaijiActivity.this, "未处理的点击事件", Toast.LENGTH_SHORT)
			.show();
		}
	}
	
	//地点采集重定向
	private void caijiRedirect() {
		try {
			Intent in = new Intent(this, MainActivity.class);
			if(txtNfcid.getText() != null && !txtNfcid.getText().equals("")) {
				in.putExtra("nfcid", txtNfcid.getText().toString().replaceAll("卡片ID:", ""));
			}
			else {
				Toast.makeText(CaijiActivity.this, "未检测到nfc设备\r\n使用gps采集", Toast.LENGTH_LONG).show();
			}
			in.putExtra("gps_long", txtGpsLong.getText().toString().replaceAll("经度:", ""));
			in.putExtra("gps_lat", txtGpsLat.getText().toString().replaceAll("纬度:", ""));
			this.startActivity(in);
		}
		catch(Exception e) {
			Toast.makeText(CaijiActivity.this, "错误:" + e.getMessage(), Toast.LENGTH_SHORT)
			.show();
			Log.e("myonclick", "地点采集异常", e);
		}
	}

	private void setupViews() {
		txtNfcid = findViewById(R.id.nfcid);
		txtGpsLong = findViewById(R.id.gps_long);
		txtGpsLat = findViewById(R.id.gps_lat);
		txtPromt = findViewById(R.id.promt);
		
		imgResultImage = findViewById(R.id.resultImage);
		didiancaijiBtn = findViewById(R.id.didiancaiji);
		txtPromt.setText("等待扫描NFC标签");
		//给按钮添加点击事件监听
		didiancaijiBtn.setOnClickListener(this);
		
		txtGpsLat.setText("等待数据");
	}

	private void initNFCData() {
		String metaInfo = "";
		isNFC_support = true;

		nfcAdapter = NfcAdapter.getDefaultAdapter(this);

		// getDefaultAdapter()方法返回手机的NFC硬件的引用，然后我们调用isEnabled()方法来检测NFC是否可用。
		if (nfcAdapter == null) {
			metaInfo = "设备不支持NFC！";
			Toast.makeText(this, metaInfo, Toast.LENGTH_SHORT).show();
			isNFC_support = false;
		} else {
			if (!nfcAdapter.isEnabled()) {
				metaInfo = "请在系统设置中先启用NFC功能！";
				Toast.makeText(this, metaInfo, Toast.LENGTH_SHORT).show();
				isNFC_support = false;
			}
		}
		if (isNFC_support) {
			init_NFC();
		} else {
			txtPromt.setTextColor(Color.RED);
			txtPromt.setText(metaInfo);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	private String bytesToHexString(byte[] src) {
		return bytesToHexString(src, true);
	}

	private String bytesToHexString(byte[] src, boolean isPrefix) {
		StringBuilder stringBuilder = new StringBuilder();
		if (isPrefix) {
			stringBuilder.append("0x");
		}
		if (src == null || src.length <= 0) {
			return null;
		}
		char[] buffer = new char[2];
		for (int i = 0; i < src.length; i++) {
			buffer[0] = Character.toUpperCase(Character.forDigit(
					(src[i] >>> 4) & 0x0F, 16));
			buffer[1] = Character.toUpperCase(Character.forDigit(src[i] & 0x0F,
					16));
			System.out.println(buffer);
			stringBuilder.append(buffer);
		}
		return stringBuilder.toString();
	}

	@SuppressWarnings("deprecation")
	public void processIntent(Intent intent) {

		imgResultImage.setImageResource(R.drawable.weiqiandao);
		if (isNFC_support) {
			tagFromIntent = intent
					.getParcelableExtra(NfcAdapter.EXTRA_TAG);
			txtNfcid.setTextColor(Color.BLUE);
			String cardId = bytesToHexString(tagFromIntent.getId());
			txtNfcid.setText("卡片ID:"
					+ cardId);
			imgResultImage.setImageResource(R.drawable.yiqiandao);
			
			String metaInfo = "";
			String CardType = "";
			String[] techList = tagFromIntent.getTechList();

			for (int i = 0; i < techList.length; i++) {

				if (techList[i].equals(NfcA.class.getName())) {
					NfcA.get(tagFromIntent);
					try {
						if ("".equals(CardType)) {
							CardType = "MifareClassic卡片类型 \n 不支持NDEF消息 \n";

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (techList[i].equals(MifareUltralight.class.getName())) {

					MifareUltralight mifareUlTag = MifareUltralight
							.get(tagFromIntent);
					String lightType = "";
					switch (mifareUlTag.getType()) {
					case MifareUltralight.TYPE_ULTRALIGHT:
						lightType = "Ultralight";
						break;

					case MifareUltralight.TYPE_ULTRALIGHT_C:
						lightType = "Ultralight C";
						break;
					}

					CardType = lightType + "卡片类型" + "\n";

					Ndef ndef = Ndef.get(tagFromIntent);
					if (ndef != null) {
						CardType += "最大数据尺寸:" + ndef.getMaxSize() + "\n";
					}

					
				}

			}

			
			metaInfo = "找到卡片" + "\n" + "跳转到采集填报页面";

			txtPromt.setText(metaInfo);
			
			caijiRedirect();
			
			try {
				ring();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	private MediaPlayer ring() throws Exception, IOException {
		Uri alert = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

		MediaPlayer mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setDataSource(this, alert);

		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {

			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);

			mMediaPlayer.setLooping(false);
			mMediaPlayer.prepare();
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mMediaPlayer.start();
		} else {
			mMediaPlayer.release();
		}
		return mMediaPlayer;
	}

	private void startNFC_Listener() {

		nfcAdapter.enableForegroundDispatch(this, mPendingIntent, mFilters,
				mTechLists);
	}

	private void stopNFC_Listener() {
		nfcAdapter.disableForegroundDispatch(this);
	}

	private void init_NFC() {

		mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
				getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
		// Setup an intent filter for all MIME based dispatches
		IntentFilter ndef = new IntentFilter(
				NfcAdapter.ACTION_TECH_DISCOVERED);
		ndef.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			ndef.addDataType("*/*");
		} catch (IntentFilter.MalformedMimeTypeException e) {
			throw new RuntimeException("fail", e);
		}
		mFilters = new IntentFilter[] { ndef, };

		// Setup a tech list for NfcA tags
		mTechLists = new String[][] { new String[] { NfcA.class.getName() } };
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return super.onOptionsItemSelected(item);
	}

}
