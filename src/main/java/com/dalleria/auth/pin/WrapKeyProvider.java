package com.dalleria.auth.pin;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * PIN 등록 때 PIN 에서 얻은 키로 감싼 확인 값을 인증장치별 이름으로 보관한다.
 * 인증 때 OnePassPinActivity 는 입력한 PIN 의 키로 이 값을 풀어 PIN 을 확인한다.
 */
public class WrapKeyProvider
{
  private static final String storeName = "pin_wrap_keys";
  private final SharedPreferences store;
  
  public WrapKeyProvider(Context context)
  {
    // MODE_PRIVATE keeps the stored values to this app.
    this.store = context.getSharedPreferences(storeName, Context.MODE_PRIVATE);
  }
  
  public byte[] getKey(String name)
  {
    // Null when no value is stored under the name.
    String value = this.store.getString(name, null);
    return value == null ? null : Base64.decode(value, Base64.NO_WRAP);
  }
  
  public void putKey(String name, byte[] key)
  {
    // NO_WRAP stores the value on one line; apply() writes in the background.
    this.store.edit().putString(name, Base64.encodeToString(key, Base64.NO_WRAP)).apply();
  }
  
  public void removeKey(String name)
  {
    this.store.edit().remove(name).apply();
  }
}
