/*
 * A shared response header whose four fields all start as empty strings. It is not Serializable
 * itself, so Java serialization of a subclass skips these fields and resets them to empty on read.
 */
package com.raltatra.doctor.a.model;

public class PulicCommonModel
{
	public String Code = "";
	public String Msg = "";
	public String Cmd = "";
	public String Time = "";
}
