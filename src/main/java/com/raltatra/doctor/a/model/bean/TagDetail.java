/*
 * Empty serializable type with no fields or methods of its own.
 */
package com.raltatra.doctor.a.model.bean;

import java.io.Serializable;

public class TagDetail implements Serializable {
}
