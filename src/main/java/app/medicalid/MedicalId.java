package app.medicalid;

import android.app.Application;
import android.util.Log;

import b.b.k.l;

import d.e.d.m.e.k.h0;
import d.e.d.m.e.k.m;
import d.e.d.m.e.k.u;
import d.e.e.a0;
import d.e.e.c0.o;
import d.e.e.e0.d_2;
import d.e.e.j_2;
import d.e.e.p;
import d.e.e.w;
import d.e.e.x;

import j.a.a_2;

import java.io.EOFException;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class MedicalId extends Application {

    static {
        // Runs once when the class loads, before any instance exists.
        l.p(1);
    }

    /**
     * Fixed values; every caller sees a debug build.
     */
    public static boolean isReleaseBuild() {
        return false;
    }

    public static boolean isDebugBuild() {
        return true;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        a_2.b(new CrashReportingTree());
        d.j.a.c.c_2.a = new GsonJsonCodec();
    }

    public static final class CrashReportingTree extends a_2.b_2 {

        @Override
        public void g(int priority, String tag, String message, Throwable throwable)
        {
            // Only WARN, ERROR and ASSERT get past here; priorities 2 through 4 are dropped.
            if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
                return;
            }

            // Message and throwable are handled independently: either, both or neither may be
            // forwarded, and null ones are skipped.
            if (message != null) {
                h0 core = d.e.d.m.d_2.a().a;
                // Milliseconds since the timestamp held in core.d_5.
                long elapsed = System.currentTimeMillis() - core.d_5;
                u controller = core.g;
                controller.f.b(new m(controller, elapsed, message));
            }
            if (throwable != null) {
                d.e.d.m.d_2.a().b(throwable);
            }
        }
    }

    public class GsonJsonCodec implements d.j.a.c.a_2 {

        public final j_2 gson;

        public GsonJsonCodec()
        {
            o excluder = o.g;
            x longSerializationPolicy = x.DEFAULT;
            d.e.e.c_2 fieldNamingPolicy = d.e.e.c_2.IDENTITY;
            // With no factories added, both reversals do nothing and allFactories stays empty;
            // capacity is 0 + 0 + 3 = 3.
            HashMap instanceCreators = new HashMap<>();
            List<a0> factories = new ArrayList<>();
            List hierarchyFactories = new ArrayList<>();
            int size = factories.size();
            int capacity = hierarchyFactories.size() + size + 3;
            ArrayList allFactories = new ArrayList<>(capacity);
            allFactories.addAll(factories);
            Collections.reverse(allFactories);
            ArrayList reversedHierarchyFactories = new ArrayList<>(hierarchyFactories);
            Collections.reverse(reversedHierarchyFactories);
            allFactories.addAll(reversedHierarchyFactories);
            gson = new j_2(excluder, fieldNamingPolicy, instanceCreators, true, false, false, true, false, false, false,
                    longSerializationPolicy, null, 2, 2, factories, hierarchyFactories, allFactories);
        }

        @Override
        public <T> T a(String json, Type type)
        {
            j_2 gson = this.gson;
            Object result = null;
            StringReader reader = new StringReader(json);
            d.e.e.e0.a_2 jsonReader = new d.e.e.e0.a_2(reader);
            boolean oldLenient = gson.j;
            jsonReader.c = oldLenient;
            // stays true while the document turns out to be empty
            boolean isEmpty = true;
            // Reading always uses flag c set to true; the caller's value from gson.j is put back
            // in finally.
            jsonReader.c = true;
            try {
                // An empty input makes this first call throw EOFException while isEmpty is still
                // true, so the method returns null instead of throwing.
                jsonReader.w0();
                isEmpty = false;
                result = gson.b(new d.e.e.d0.a_2<>(type)).a(jsonReader);
            } catch (EOFException e) {
                // EOF after the first token means the input ended midway, which is an error.
                if (!isEmpty) {
                    throw new w(e);
                }
            } catch (IllegalStateException e) {
                throw new w(e);
            } catch (IOException e) {
                throw new w(e);
            } catch (AssertionError e) {
                // The original message is kept with a prefix, and the original error stays
                // attached as the cause.
                AssertionError error = new AssertionError("AssertionError (GSON 2.8.6): " + e.getMessage());
                error.initCause(e);
                throw error;
            } finally {
                jsonReader.c = oldLenient;
            }
            // A null result skips the trailing check.
            if (result != null) {
                try {
                    // Anything after the first value is rejected, so input like "{} {}" throws p.
                    if (jsonReader.w0() != d.e.e.e0.b_2.END_DOCUMENT) {
                        throw new p("JSON document was not fully consumed.");
                    }
                } catch (d_2 e) {
                    throw new w(e);
                } catch (IOException e) {
                    throw new p(e);
                }
            }
            return (T) result;
        }

        @Override
        public String b(Object object, Type type)
        {
            j_2 gson = this.gson;
            Writer writer = new StringWriter();
            try {
                if (gson.g) {
                    // The prefix is written before the JSON writer exists, so it always leads the
                    // output.
                    writer.write(")]}'\n");
                }
                d.e.e.e0.c_2 jsonWriter = new d.e.e.e0.c_2(writer);
                if (gson.i) {
                    // Pretty output uses a two-space indent and a space after each colon.
                    jsonWriter.e = "  ";
                    jsonWriter.f = ": ";
                }
                jsonWriter.j = gson.f;
                gson.d(object, type, jsonWriter);
            } catch (IOException e) {
                throw new p(e);
            }
            return writer.toString();
        }
    }
}
