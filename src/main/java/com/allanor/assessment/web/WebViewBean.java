/*
 * Mutable public fields for a photo or document capture and page state; only backFlag starts
 * non-null, as empty.
 */
package com.allanor.assessment.web;

public class WebViewBean {
    public String photoPath;
    public String backFlag = "";
    public String documentType;
    public String businessId;
    public boolean watermark;
    public boolean original;
    public int index;
    public String mCameraPhotoPath;
    public String documentClass;
    public boolean pageFinished;
}
