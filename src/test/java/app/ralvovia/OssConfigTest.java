/*
 * Checks config values that are stored as separate files: their URLs come in the fetch answer, the
 * files are downloaded, and a mapper file links each param name to its stored file. One test reads
 * them back; the other shows that a download that keeps failing fails the whole fetch and leaves
 * the last config in place.
 */
package app.ralvovia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import app.channel.DataSigner;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Collections;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OssConfigTest extends ConfigServerTestBase {
    static final String LEVELS = "[{\"level\":1,\"goal\":500},{\"level\":2,\"goal\":900}]";

    @Test
    public void ossFilesAreDownloadedStoredMappedAndReadAsParams() throws Exception {
        await(config()::isCacheValid);
        assertEquals(LEVELS, config().getParam("level_table"));
        // This file is served encrypted, but getParam returns the plain text.
        assertEquals("{\"daily\":\"gold\"}", config().getParam("prize_table")); // served encrypted
        assertEquals(LEVELS, config().getAllParams().get("level_table"));

        Context app = RuntimeEnvironment.getApplication();
        JsonObject mapper = JsonParser.parseString(ConfigUtils.readFile(app, "RCFOSSConfigMapper")).getAsJsonObject();
        // The mapper names each stored file by DataSigner.sign of its download URL.
        String prizeFile = DataSigner.sign("https://cfg-server.example:8608/oss/prize_table.json");
        assertEquals(prizeFile, mapper.get("prize_table").getAsString());
        // The file on disk does not hold the plain text; RemoteConfigStore gives the readable
        // value.
        assertFalse(ConfigUtils.readFile(app, prizeFile).contains("gold"));
        assertEquals("{\"daily\":\"gold\"}", new RemoteConfigStore().getOnlineConfig("prize_table"));
    }

    @Test
    public void aFailedDownloadFailsTheFetchAndKeepsTheLastConfig() throws Exception {
        await(config()::isCacheValid);
        String version = config().getConfigVersion();
        server.data().getAsJsonObject("ossFiles").remove("level_table"); // a new file the server cannot give
        server.data().getAsJsonObject("paramValueMap")
                .addProperty("level_table", "https://cfg-server.example:8608/oss/missing.json");
        config().isFetchAllowed(true);
        // The missing file is requested five times before the fetch counts as failed.
        await(() -> Collections.frequency(server.downloads, "/oss/missing.json") == 5);
        await(() -> nextFetchDelay() == 5000); // failed: retried in 5 s
        assertEquals(version, config().getConfigVersion());
        assertEquals(LEVELS, config().getParam("level_table"));
        // The unchanged prize_table file was downloaded only once over both fetches.
        assertEquals(1, Collections.frequency(server.downloads, "/oss/prize_table.json"));
    }
}
