/*
 * Envelope of a paged API reply: Code, Msg and Data, where Data carries a total Count and the raw
 * JSON array of rows. Defaults are empty text, a count of "0" and an empty array.
 */
package com.raltatra.doctor.a.model.bean;

import com.google.gson.JsonArray;

public class DataDetailDo {
	private String Code = "";
	private String Msg = "";
	private ListData Data = new ListData();

	public String getCode() {
		return Code;
	}

	public String getMsg() {
		return Msg;
	}

	public ListData getData() {
		return Data;
	}

	public static class ListData {
		private String Count = "0";
		private JsonArray List = new JsonArray();

		public String getCount() {
			return Count;
		}

		public JsonArray getList() {
			return List;
		}
	}

}
