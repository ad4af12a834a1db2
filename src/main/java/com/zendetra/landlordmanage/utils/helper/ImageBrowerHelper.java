/*
 * Declares an empty helper class with no fields or methods.
 */
package com.zendetra.landlordmanage.utils.helper;

public class ImageBrowerHelper {
}
