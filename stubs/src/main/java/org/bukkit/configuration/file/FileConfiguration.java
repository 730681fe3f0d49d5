// Stand-in for the Paper server API (stubs/): only the members LinuxSMP and the stand-in server use.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A configuration read from and written to a YAML file, through SnakeYAML. */
public class FileConfiguration extends ConfigurationSection {

    protected FileConfiguration() { super(new LinkedHashMap<>()); }

    public void load(Reader in) {
        Object root = new Yaml().load(in);
        map = root instanceof Map<?, ?> m ? withStringKeys(m) : new LinkedHashMap<>();
    }

    public void save(File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), saveToString(), StandardCharsets.UTF_8);
    }

    public String saveToString() {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return map.isEmpty() ? "" : new Yaml(options).dump(map);
    }

    /** YAML keys may read as numbers or booleans; paths look them up as text. */
    private static Map<String, Object> withStringKeys(Map<?, ?> raw) {
        Map<String, Object> out = new LinkedHashMap<>();
        raw.forEach((k, v) -> out.put(String.valueOf(k), v instanceof Map<?, ?> m ? withStringKeys(m) : v));
        return out;
    }
}
