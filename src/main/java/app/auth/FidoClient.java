/*
 * Builds one static API descriptor, named "Fido.FIDO2_API", in a static initializer, and a client
 * whose constructor passes its activity, API, options and mapper unchanged to the superclass.
 */
package app.auth;

import android.app.Activity;

import com.google.android.gms.common.api.a_2;
import com.google.android.gms.common.api.c_2;
import com.google.android.gms.common.api.internal.r_2;
import com.google.android.gms.internal.fido.zzo;

public final class FidoClient extends c_2<a_2.d_2.c_2> {
  public static final a_2 FIDO2_API;

  static {
    a_2.g_2 key = new a_2.g_2();
    FIDO2_API = new a_2<>("Fido.FIDO2_API", new zzo(), key);
  }

  public FidoClient(Activity activity, a_2 api, a_2.d_2 options, r_2 mapper) {
    super(activity, api, options, mapper);
  }
}
