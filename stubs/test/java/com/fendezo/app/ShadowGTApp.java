package com.fendezo.app;

import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the game engine's native side (nativeJNIEvent2Module / nativeJNICallBack), which the project
 * does not hold: a Robolectric shadow of GTApp that keeps the GTP bytes handed to the engine.
 * Registered by shadows= in robolectric.properties.
 */
@Implements(GTApp.class)
public class ShadowGTApp
{
	public static final ArrayList<byte[]> s_szEvent2Module = new ArrayList<byte[]>();	//Event2Module 发来的数据
	public static final ArrayList<byte[]> s_szCallBack = new ArrayList<byte[]>();		//JniCallBack 发来的数据
	
	@Implementation
	protected static void nativeJNIEvent2Module(byte[] agv)
	{
		s_szEvent2Module.add(agv);
	}
	
	@Implementation
	protected static void nativeJNICallBack(byte[] agv)
	{
		s_szCallBack.add(agv);
	}
	
	//测试之后调用 (Robolectric 只为其注解处理器生成的影子类调用 @Resetter): 清空收到的数据, 下一个应用重新创建 GTApp
	public static void reset()
	{
		s_szEvent2Module.clear();
		s_szCallBack.clear();
		ReflectionHelpers.setStaticField(GTApp.class, "s_GTAPP", null);
	}
}
