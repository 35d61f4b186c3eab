/*
 * Lists the client app types and gives each a code string: the lowercased constant name by
 * default, or a fixed short code where a constant overrides getCode.
 */
package com.iqiyi.hcim.app;

public enum AppType {
	PAOPAO() {
		@Override
		public String getCode() {
			return "sns";
		}
	},
	HOTCHAT, TOUTIAO, QIXIU,

	ITALK, MIHO, APM, CMC, TVGUO,

	DANMU() {
		@Override
		public String getCode() {
			return "dm";
		}
	},

	FANGYING() {
		@Override
		public String getCode() {
			return "fyt";
		}
	},

	COLA, // 可乐
	PIZZA() {
		@Override
		public String getCode() {
			return "pz";
		}
	},
	WOW,
	LEMON; // 柠檬

	public String getCode() {
		return toString().toLowerCase();
	}

	/**
	 * 按名称查找，未知名称返回 PAOPAO
	 */
	public static AppType fromName(String name) {
		try {
			// Matching ignores case. A null name, or a name matching no constant, throws, and the
			// catch turns that into PAOPAO; for example "Danmu" gives DANMU but "xyz" gives
			// PAOPAO.
			return valueOf(name.toUpperCase());
		} catch (Exception e) {
			return PAOPAO;
		}
	}
}
