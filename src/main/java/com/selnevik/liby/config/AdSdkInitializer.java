/*
 * Routes an ad SDK id to that network's one-time initialization, passing the application context
 * and the mediaInfo string. Before dispatching, initSdk runs a one-shot manifest check that
 * records whether the CSJ file provider is declared. Id 100010 is only initialized, and only
 * reported as supported, when that check found the provider. Each nested initializer keeps its own
 * volatile flag so that repeat calls do nothing, and unknown ids are ignored.
 */
package com.selnevik.liby.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.kwad.sdk.KsAdSDK;
import com.kwad.sdk.SdkConfig;
import com.selnevik.liby.adlib.AdLibManager;
import com.selnevik.liby.video.process.ProcessConfig;
import com.selnevik.common.utils.LogUtils;
import com.qq.e.comm.managers.GDTADManager;

public final class AdSdkInitializer
{
	/**
	 * Set only by checkProvider, and stays false until a matching provider is seen.
	 */
	private static volatile boolean providerFound;
	/**
	 * Marks that the provider check has run, whether it matched, found nothing or threw, so later
	 * calls skip it.
	 */
	private static volatile boolean initialized;

	public static void initSdk(Context context, int sdkId, String mediaInfo)
	{
		Context appContext = context.getApplicationContext();
		// Runs before the switch because case 100010 reads providerFound.
		checkProvider(context);
		switch (sdkId)
		{
			case 100010:
				if (providerFound)
				{
					CsjInitializer.init(appContext, mediaInfo);
				}
				break;
			case 100030:
				AdlibInitializer.initAdlib(appContext, mediaInfo);
				break;
			case 100110:
				GdtInitializer.initGdt(appContext, mediaInfo);
				break;
			case 100080:
				KsInitializer.initKs(appContext, mediaInfo);
				break;
			default:
				break;
		}
	}

	/**
	 * Only 100010 depends on the provider check, and every other id, including unknown ones,
	 * reports true. If this is called before any initSdk, 100010 reports false.
	 */
	public static boolean isSupported(int sdkId)
	{
		switch (sdkId)
		{
			case 100010:
				return providerFound;
			default:
				return true;
		}
	}

	private static void checkProvider(Context context)
	{
		if (initialized)
		{
			return;
		}
		try
		{
			// fails when the CSJ SDK is not on the classpath
			Class.forName("com.bytedance.sdk.openadsdk.TTFileProvider");
			PackageManager pckMan = context.getPackageManager();
			// GET_PROVIDERS fills packageInfo.providers with the app's declared providers. If none
			// are declared that array is null, the loop throws, and the catch records the provider
			// as not found.
			PackageInfo packageInfo = pckMan.getPackageInfo(context.getApplicationInfo().packageName, PackageManager.GET_PROVIDERS);

			String fileProviderName = "com.bytedance.sdk.openadsdk.TTFileProvider";
			boolean isContains = false;
			for (ProviderInfo proinfo : packageInfo.providers)
			{
				if (TextUtils.equals(fileProviderName, proinfo.name))
				{
					isContains = true;
					providerFound = true;
					break;
				}
			}
			if (!isContains)
			{
				// Logs an error asking for the provider to be declared in the manifest.
				LogUtils.e("mlttag", "读取 " + fileProviderName + " 配置失败，请在manifest中添加声明");
			}
		}
		catch (Exception e)
		{
			LogUtils.d("mlttag", "csj init fail, " + e.toString());
			providerFound = false;
		}
		finally
		{
			// Set in finally so that a failed check is not repeated.
			initialized = true;
		}
	}

	private static final class CsjInitializer
	{
		private static volatile boolean initialized;

		public static void init(Context context, String mediaInfo)
		{
			initCsj(context, mediaInfo);
		}

		private static void initCsj(Context context, String mediaInfo)
		{
			// The flag is set only after TTAdSdk.init returns, so if init throws the flag stays
			// false and the next call tries again.
			if (!initialized)
			{
				TTAdSdk.init(context, buildConfig(context, mediaInfo));
				initialized = true;
			}
		}

		private static TTAdConfig buildConfig(Context context, String mediaInfo)
		{
			String appName = context.getResources().getString(context.getApplicationInfo().labelRes);
			// mediaInfo becomes the app id, and multi-process support follows
			// ProcessConfig.isMultiProcess().
			return new TTAdConfig.Builder().appId(mediaInfo).useTextureView(true).appName(appName).titleBarTheme(1).allowShowNotify(true).allowShowPageWhenScreenLock(false).debug(false).directDownloadNetworkType(4, 3).supportMultiProcess(ProcessConfig.isMultiProcess()).needClearTaskReset()
				.build();
		}
	}

	private static final class AdlibInitializer
	{
		private static volatile boolean initialized;

		private static void initAdlib(Context context, String mediaInfo)
		{
			if (!initialized)
			{
				// A null or empty mediaInfo leaves the flag false, so a later call with a real id
				// can still initialize.
				if (!TextUtils.isEmpty(mediaInfo))
				{
					AdLibManager.getInstance().init(mediaInfo, null, context);
					initialized = true;
				}
			}
		}
	}

	private static final class GdtInitializer
	{
		private static volatile boolean initialized;

		private static void initGdt(Context context, String mediaInfo)
		{
			if (!initialized)
			{
				if (!TextUtils.isEmpty(mediaInfo))
				{
					GDTADManager.getInstance().initWith(context.getApplicationContext(), mediaInfo);
					initialized = true;
				}
			}
		}
	}

	private static final class KsInitializer
	{
		private static volatile boolean initialized;

		private static void initKs(Context context, String mediaInfo)
		{
			if (!initialized)
			{
				if (!TextUtils.isEmpty(mediaInfo))
				{
					// Also initializes AdLibManager with the same mediaInfo before KsAdSDK. This
					// path does not set AdlibInitializer's flag, so a later 100030 call runs that
					// init again.
					AdLibManager.getInstance().init(mediaInfo, null, context);
					KsAdSDK.init(context, new SdkConfig.Builder().appId(mediaInfo).showNotification(true).build());
					initialized = true;
				}
			}
		}
	}
}
