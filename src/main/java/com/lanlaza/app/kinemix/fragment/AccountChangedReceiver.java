/*
 * Local broadcast receiver that copies an account choice from the picker back into a
 * SharePostFragment, updating its stored position and the shown account name when the provider
 * matches.
 */
package com.lanlaza.app.kinemix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class AccountChangedReceiver extends BroadcastReceiver {
	private SharePostFragment owner;
	
	AccountChangedReceiver(SharePostFragment owner) {
		this.owner = owner;
	}

	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("com.lanlaza.app.kinemix.ACTION_ACCOUNT_CHANGED")) {
			String provider = intent.getStringExtra("extra_sns_provider");
			if (this.owner.shareData.getProvider().equals(provider)) {
				int position = intent.getIntExtra("extra_sns_position", -1);
				// -1 is the fallback when the extra is absent, so a broadcast without a position
				// leaves the selection as it was.
				if (position != -1) {
					this.owner.accountPosition = position;
					this.owner.accountText.setText(this.owner.account.getAccountName(position));
				}
			}
		}
	}
}
