package i.q.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;


import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Converter factory that maps any request or response type to JSON through a single shared Gson
 * instance.
 */
public final class a extends Converter.Factory {
  public static a f() {
    return g(new Gson());
  }

  /**
   * Rejects a null Gson up front, so the converters built later never have to check for it.
   */
  public static a g(Gson gson) {
    Objects.requireNonNull(gson, "gson == null");
    return new a(gson);
  }

  private final Gson a;

  private a(Gson gson) {
    this.a = gson;
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    // Looks up the Gson adapter for the exact declared type, keeping its generic parameters.
    TypeAdapter adapter = a.getAdapter(TypeToken.get(type));
    return new b_2<>(a, adapter);
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
    TypeAdapter adapter = a.getAdapter(TypeToken.get(type));
    return new c_2<>(a, adapter);
  }
}
