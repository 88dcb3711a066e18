/*
 * Shows the splash layout with the status and navigation bars coloured bg_secondary, then after
 * one second opens LoginActivity without a transition animation. It finishes itself at the same
 * time, so Back does not return to the splash screen.
 */
package app.pridevex.vpncore.mountainsshvpn.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import unnamed.ColorIds;
import unnamed.LayoutIds;

@SuppressLint("NewApi")
public class SplashActivity extends AppCompatActivity {

	public void navigateToLogin() {
		final Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		startActivity(intent);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setStatusBarColor(getResources().getColor(ColorIds.bg_secondary));
		getWindow().setNavigationBarColor(getResources().getColor(ColorIds.bg_secondary));
		setContentView(LayoutIds.splash_activity);
		new Handler().postDelayed(this::navigateToLogin, 1000);
	}
}
