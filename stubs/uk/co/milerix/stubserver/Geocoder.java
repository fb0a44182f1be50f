/*
 * Stand-in for the geocoding of the TreeView web service (target=geo, action=location): looks the place text up
 * in the gazetteer gazetteer.tsv (name[|other names], region, country code, latitude, longitude,
 * [other names of the region|...]) - the state folder's own copy if it has one, else the one beside this class
 * (on the class path, or stubs/uk/co/milerix/stubserver/ under the working directory).
 */
package uk.co.milerix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

final class Geocoder {

    private static final Map<String, String> REGIONS = Map.of("uk", "GB", "us", "US", "au", "AU", "ca", "CA", "nz", "NZ");
    private static final Map<String, String> COUNTRIES = Map.of("GB", "UK", "US", "USA", "AU", "Australia", "CA", "Canada", "NZ", "New Zealand");

    private final File folder;
    private List<String[]> places;

    Geocoder(File folder) {
        this.folder = folder;
    }

    /** Case and punctuation aside. */
    private static String normal(String text) {
        return text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }

    private static Set<String> names(String alternatives) {
        return Arrays.stream(alternatives.split("\\|")).map(Geocoder::normal).filter(s -> !s.isEmpty()).collect(Collectors.toSet());
    }

    private List<String[]> places() throws IOException {
        if (places == null) {
            File own = new File(folder, "gazetteer.tsv");
            InputStream in = Geocoder.class.getResourceAsStream("gazetteer.tsv");
            String text = own.isFile() ? Files.readString(own.toPath())
                    : in != null ? new String(in.readAllBytes(), StandardCharsets.UTF_8)
                    : Files.readString(new File("stubs/uk/co/milerix/stubserver/gazetteer.tsv").toPath());
            places = new ArrayList<>();
            for (String line : text.split("\r?\n")) {
                String[] columns = line.split("\t");
                if (columns.length >= 5 && !line.startsWith("#")) {
                    places.add(columns);
                }
            }
        }
        return places;
    }

    /**
     * The gazetteer places of the region (uk/us/au/ca/nz) named by one comma-separated part of the address and
     * in as many of the regions the other parts name as any, the most specific part first; at most max.
     */
    JsonObject locate(String address, String region, int max) throws IOException {
        String country = REGIONS.get(region.toLowerCase(Locale.ROOT));
        List<String> parts = Arrays.stream(address.split(",")).map(Geocoder::normal).filter(s -> !s.isEmpty()).collect(Collectors.toList());
        List<int[]> hits = new ArrayList<>();
        List<String[]> all = places();
        for (int n = 0; n < all.size(); n++) {
            String[] place = all.get(n);
            if (country != null && !place[2].equals(country)) {
                continue;
            }
            Set<String> names = names(place[0]);
            Set<String> area = names(place[1] + "|" + place[2] + "|" + COUNTRIES.get(place[2]) + (place.length > 5 ? "|" + place[5] : ""));
            int at = -1, inArea = 0;
            for (int i = 0; i < parts.size(); i++) {
                if (at < 0 && names.contains(parts.get(i))) {
                    at = i;
                } else if (area.contains(parts.get(i))) {
                    inArea++;
                }
            }
            if (at >= 0) {
                hits.add(new int[]{inArea, at, n});
            }
        }
        // places whose region the address names beat the rest, which are then left out
        int best = hits.stream().mapToInt(h -> h[0]).max().orElse(0);
        hits.removeIf(h -> h[0] < best);
        hits.sort(Comparator.comparingInt((int[] h) -> h[1]).thenComparingInt(h -> h[2]));
        JsonArray results = new JsonArray();
        for (int[] hit : hits.subList(0, Math.min(Math.max(1, max), hits.size()))) {
            String[] place = all.get(hit[2]);
            JsonObject result = new JsonObject();
            result.addProperty("formattedAddress", place[0].split("\\|")[0] + ", " + place[1] + ", " + COUNTRIES.get(place[2]));
            result.addProperty("lat", Double.parseDouble(place[3]));
            result.addProperty("lng", Double.parseDouble(place[4]));
            results.add(result);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("status", results.size() > 0 ? 1 : 0);
        answer.add("results", results);
        return answer;
    }
}
