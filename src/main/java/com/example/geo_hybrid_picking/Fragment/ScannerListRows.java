/*
 * Holds one scanned barcode as a row for ScannerFragment's list.
 */
package com.example.geo_hybrid_picking.Fragment;

public class ScannerListRows {
    public String barcode;
}
