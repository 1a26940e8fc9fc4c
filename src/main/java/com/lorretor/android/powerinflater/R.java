package com.lorretor.android.powerinflater;

public final class R {
	private R(){}

	public static final class id{
		private id(){}
		public static final int checked_tag = 0x7f080071;
	}
}
