/*
 * Implements ComponentFactory by handing the container to TransportRegistrar.a. It also holds
 * static helpers for hashing, one-entry Bundles and string building.
 */
package app.transport;

import android.os.Bundle;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.datatransport.TransportRegistrar;

public final class TransportComponentFactory implements ComponentFactory {
  public static int combineHash(double value, int offset, int multiplier) {
    // The offset is added before multiplying, and int overflow wraps silently.
    return (Double.hashCode(value) + offset) * multiplier;
  }

  public static Bundle bundleOf(String key, String value) {
    Bundle bundle = new Bundle();
    bundle.putString(key, value);
    return bundle;
  }

  public static String concat(String first, String second, String third) {
    return first + second + third;
  }

  /**
   * The result includes whatever the builder already held before the call, and the builder stays
   * modified.
   */
  public static String appendAndBuild(StringBuilder builder, String first, String second) {
    builder.append(first);
    builder.append(second);
    return builder.toString();
  }

  public static StringBuilder startBuilder(String text) {
    return new StringBuilder().append(text);
  }

  public static StringBuilder joinedBuilder(String first, String second) {
    return new StringBuilder().append(first).append(second);
  }

  @Override
  public Object c(ComponentContainer container) {
    return TransportRegistrar.a(container);
  }
}
