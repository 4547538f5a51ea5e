/*
 * Holds the fields of one printer found by a directory search. URL is the relative service path of
 * that search.
 */
package com.tornelia.icedroidplus.core.domain;

/**
 * A printer found by the printing service's directory search.
 */
public class PrinterOnInfo {
  public final static String URL = "WSPrinterService.asmx/dirSearch";

  public String printerId;
  public String printerModel;
  public String organizationName;
  public String address;
}
