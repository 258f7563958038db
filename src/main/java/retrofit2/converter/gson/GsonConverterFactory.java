/*
 * Makes Retrofit encode request bodies and decode response bodies as JSON with Gson, for any
 * declared type. Each method resolves a Gson TypeAdapter for the type and gives it, with the
 * shared Gson instance, to a request or response converter. Because it never declines a type,
 * Retrofit, which uses the first factory that accepts, should list it after more specific
 * factories.
 */
package retrofit2.converter.gson;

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

public final class GsonConverterFactory extends Converter.Factory {
  public static GsonConverterFactory create() {
    // Uses a Gson with default settings.
    return create(new Gson());
  }

  public static GsonConverterFactory create(Gson gson) {
    // Rejects null here, so a misconfiguration fails on setup instead of at the first call.
    Objects.requireNonNull(gson, "gson == null");
    return new GsonConverterFactory(gson);
  }

  private final Gson gson;

  private GsonConverterFactory(Gson gson) {
    this.gson = gson;
  }

  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    // The annotations are ignored, and the adapter is chosen only by the declared type.
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonRequestBodyConverter<>(gson, adapter);
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new GsonResponseBodyConverter<>(gson, adapter);
  }
}
