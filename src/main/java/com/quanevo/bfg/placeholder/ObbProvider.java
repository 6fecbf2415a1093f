package com.quanevo.bfg.placeholder;

import com.quanevo.cc5.R;

/**
 * Where this build finds its main expansion file. The type is the string resource
 * obb_provider_type, read on the first call; every type but GOOGLE is the Amazon build.
 */
public class ObbProvider
{
	public enum ObbProviderType
	{
		GOOGLE,
		INTERNAL_APK,
		EXTERNAL
	}

	/**
	 * Null until the first read. Tests set it directly to choose a build type.
	 */
	static ObbProviderType m_Type = null;

	public static ObbProviderType getObbProviderType()
	{
		if (m_Type == null) {
			// valueOf throws IllegalArgumentException unless the resource is exactly GOOGLE,
			// INTERNAL_APK or EXTERNAL.
			m_Type = ObbProviderType.valueOf(App.getApp().getString(R.string.obb_provider_type));
		}
		return m_Type;
	}

	public static String getObbProviderTypeString()
	{
		return getObbProviderType().name();
	}
}
