/*
 * Declares no members; the v1 PDF service beans extend it as a common type.
 */
package com.gardevik.tbq.web.rest.ocr.v1;

public class PDFService {


}
