/*
 * Declares an empty public class holding no fields or methods.
 */
package com.eldanix.base.model;

public class QDGroupFileMode {
}
