// Build step: rewrites an AAR built on the old support library to AndroidX names (Jetifier).
// Usage: java -cp <jetifier-processor and its jars> build/Jetify.java in.aar out.aar
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) {
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, false, null);
        for (int i = 0; i + 1 < args.length; i += 2) {
            processor.transform(Collections.singleton(new FileMapping(new File(args[i]), new File(args[i + 1]))), false);
        }
    }
}
