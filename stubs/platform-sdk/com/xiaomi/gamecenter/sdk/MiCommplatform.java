/*
 * Stand-in for the platform game-center SDK's sign-in and billing service, which no registry
 * serves. Sign-in always succeeds with an account made here; payment always answers unpaid.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfoOnline;

import java.util.Random;
import java.util.UUID;

public class MiCommplatform {
	/** The code every payment answers with: -18003, payment failed. */
	private static int payResultCode = -18003;

	private static MiCommplatform instance;
	private final Random random = new Random();

	private MiCommplatform() {
	}

	public static void Init(Context context, MiAppInfo appInfo) {
		instance = new MiCommplatform();
	}

	public static MiCommplatform getInstance() {
		return instance;
	}

	public void miLogin(Activity activity, OnLoginProcessListener listener) {
		long uid = 1 + random.nextInt(Integer.MAX_VALUE);
		listener.finishLoginProcess(0, new MiAccountInfo(uid, UUID.randomUUID().toString(), "player" + uid));
	}

	public void miUniPayOnline(Activity activity, MiBuyInfoOnline buyInfo, Bundle roleInfo, OnPayProcessListener listener) {
		listener.finishPayProcess(payResultCode);
	}
}
