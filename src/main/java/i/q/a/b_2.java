package i.q.a;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;


import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import retrofit2.Converter;

/**
 * Writes a value to a JSON request body, encoded as UTF-8.
 */
final class b_2<T> implements Converter<T, RequestBody> {
  private static final MediaType c = MediaType.parse("application/json; charset=UTF-8");
  private static final Charset d = Charset.forName("UTF-8");

  private final Gson a;
  private final TypeAdapter<T> b;

  b_2(Gson gson, TypeAdapter<T> adapter) {
    this.a = gson;
    this.b = adapter;
  }

  @Override
  public RequestBody convert(T value) throws IOException {
    Buffer buffer = new Buffer();
    // The writer's charset must match the charset named in the media type, or the server would
    // decode the bytes wrongly.
    OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), d);
    JsonWriter jsonWriter = a.newJsonWriter(writer);
    b.write(jsonWriter, value);
    // Closing flushes the buffered characters into the buffer before its bytes are read.
    jsonWriter.close();
    return RequestBody.create(c, buffer.readByteString());
  }
}
