/*
 * Integer IDs for data-binding variable names: _all is 0 and the named variables are numbered 1
 * through 6.
 */
package com.dalleria.oneaccessex;

public class BR {
  public static final int _all = 0;

  public static final int account_history = 1;

  public static final int button_click_listener = 2;

  public static final int item_position = 3;

  public static final int mfa_account_item = 4;

  public static final int network_connection_status = 5;

  public static final int view_model = 6;
}
