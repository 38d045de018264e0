package solutions.hubner.isa7;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceIdsTest {

    /** Each resource under src/main/res gets from aapt the id that R.java gives it. */
    @Test
    public void everyResourceTheAppDefinesKeepsItsIdFromRJava() throws Exception {
        List<String[]> defined = new ArrayList<>();
        for (File dir : new File("src/main/res").listFiles()) {
            for (File file : dir.listFiles()) {
                String text = new String(Files.readAllBytes(file.toPath()));
                Matcher m = Pattern.compile("<(string|style) name=\"([^\"]+)\"|@\\+(id)/(\\w+)").matcher(text);
                while (m.find()) {
                    defined.add(m.group(1) != null ? new String[]{m.group(1), m.group(2)} : new String[]{m.group(3), m.group(4)});
                }
                if (!dir.getName().equals("values")) {
                    defined.add(new String[]{dir.getName(), file.getName().replaceFirst("\\..*", "")});
                }
            }
        }
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        for (String[] resource : defined) {
            int inRJava = Class.forName("solutions.hubner.isa7.R$" + resource[0])
                    .getField(resource[1].replace('.', '_')).getInt(null);
            assertEquals(resource[0] + "/" + resource[1], inRJava,
                    resources.getIdentifier(resource[1], resource[0], "solutions.hubner.isa7"));
        }
        assertEquals(31, defined.size());
    }
}
