/*
 * Shows a splash image that fades in, then opens FrameActivity and closes itself. onCreate reads
 * the stored session id. onStart starts the fade on its first run and shows a toast whenever the
 * network is unavailable. The end of the animator chain calls beginMainTransaction, which tells
 * FrameActivity through the isExist extra whether a session id was stored.
 */
package rocks.wubo.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import rocks.wubo.R;
import rocks.wubo.common.util.WuboUtil;

/**
 * 欢迎界面
 *
 */
public class WelcomeActivity extends Activity{
	private static final boolean D = false;
	private ImageView welcomepageIV;
	private String sessionId = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcomepage);
		// The text "null" is the default when nothing is stored, and beginMainTransaction compares
		// against that same text.
		sessionId = getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("sessionId", "null");
	}

	@SuppressLint("NewApi")
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs again when the user comes back; only the first one starts the animation.
		if (welcomepageIV == null) {
			welcomepageIV = (ImageView) findViewById(R.id.img_welcomepage);
			this.beginShowAnimator();
		}
		// The network check runs on every onStart, including returns to the screen.
		this.beginValidateNetState();
	}

	/**
	 * 检测网络状态是否连接，未连接图标发出提示
	 */
	private void beginValidateNetState() {
		if(!WuboUtil.isNetworkAvailable(getApplicationContext())){
			Toast.makeText(getApplicationContext(), getString(R.string.failed_to_net), Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 欢迎页面图标动画显示
	 */
	@SuppressLint("NewApi")
	private void beginShowAnimator(){
		// Alpha is value/100, so the image goes from 0.01 to 1.00; at value 50 it is 0.5.
		ValueAnimator alphaup = ValueAnimator.ofInt(1,100);
		alphaup.setDuration(750);
		ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListenerUp=new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int currentValue = (Integer)animation.getAnimatedValue();
				float fraction = currentValue / 100.0f;
				welcomepageIV.setAlpha(fraction);
			}
		};
		alphaup.addUpdateListener(mAnimatorUpdateListenerUp);
		
		// alphakeep0 holds the image at 0.01 for 500 ms; alphakeep1 has no listener, so the image
		// stays at the last alpha of 1.0 for 1000 ms.
		ValueAnimator alphakeep0 = ValueAnimator.ofInt(1,1);
		ValueAnimator alphakeep1 = ValueAnimator.ofInt(1,1);
		alphakeep0.setDuration(500);
		alphakeep1.setDuration(1000);
		ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListenerKeep0=new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				welcomepageIV.setAlpha(0.01f);
			}
		};
		alphakeep0.addUpdateListener(mAnimatorUpdateListenerKeep0);

		ValueAnimator alphadown = ValueAnimator.ofInt(1,100);
		alphadown.setDuration(500);
		ValueAnimator.AnimatorUpdateListener mAnimatorUpdateListenerDown=new ValueAnimator.AnimatorUpdateListener(){
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int currentValue = (Integer)animation.getAnimatedValue();
				float fraction = currentValue / 100.0f;
				welcomepageIV.setAlpha(1-fraction);
			}
		};
		alphadown.addUpdateListener(mAnimatorUpdateListenerDown);
		
		AnimatorSet bouncer = new AnimatorSet();
		// Runs 500 ms hold, 750 ms fade-in and 1000 ms hold, so the switch comes about 2250 ms
		// after start.
		bouncer.playSequentially(alphakeep0,alphaup,alphakeep1);
		bouncer.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
					beginMainTransaction();
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		bouncer.start();
	}
	
	/**
	 * 动画过度显示完就进入启动主界面
	 */
	protected void beginMainTransaction(){
		Intent serverIntent = new Intent(WelcomeActivity.this,FrameActivity.class);
		// isExist is 0 when no session id was stored and 1 otherwise.
		if (sessionId.equals("null")) {
			serverIntent.putExtra("isExist", 0);
		}else{
			serverIntent.putExtra("isExist", 1);
		}
		startActivity(serverIntent);
		// Finishing here keeps the back button from returning to the splash screen.
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
