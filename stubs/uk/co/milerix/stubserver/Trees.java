/*
 * Stand-in for the online-tree and sync part of the TreeView web service (target=tree, target=sync, the JSON
 * sync batch, target=resource): the session's user's trees, each with one update sequence number that every
 * change raises, its records kept by guid (deletions kept as tombstones) and its media files under
 * resources/<treeGuid>/<mediaGuid> of the state folder. A tree download numbers the records with integer ids
 * and resolves every ...Guid reference to the id of the record it names.
 */
package uk.co.milerix.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import uk.co.milerix.stubserver.StubServer.Client;
import uk.co.milerix.stubserver.StubServer.Refusal;
import uk.co.milerix.stubserver.StubServer.Reply;
import uk.co.milerix.stubserver.StubServer.Req;
import uk.co.milerix.stubserver.StubServer.Session;

import static uk.co.milerix.stubserver.StubServer.json;
import static uk.co.milerix.stubserver.StubServer.number;
import static uk.co.milerix.stubserver.StubServer.status;
import static uk.co.milerix.stubserver.StubServer.time;

final class Trees {

    /** Record types: sync target, list name in replies, fields as the program sends them. */
    private static final String[][] TABLES = {
        {"individual", "individuals", "defaultFamilyGuid givenName namePrefix name nameSuffix surnPrefix surname email nickname alias phyDescription sex"},
        {"individualAltName", "individualNames", "indiGuid givenName namePrefix name nameSuffix surnPrefix surname nickname"},
        {"family", "families", "spouse1Guid spouse2Guid"},
        {"child", "children", "pedigree familyGuid indiGuid"},
        {"factType", "factTypes", "gedcomTag ftype sentence"},
        {"fact", "facts", "indiGuid familyGuid factTypeId factTypeGuid customType stringDate recognisedDate place cause details isPrivate"},
        {"source", "sources", "referenceNumber abbreviation title text author publication"},
        {"citation", "citations", "page text quality citationType linkGuid sourceGuid"},
        {"address", "addresses", "streetAddress city province postcode country phone fax email website indiGuid"},
        {"repository", "repositories", "name addressGuid"},
        {"repositoryLink", "repositoryLinks", "repositoryGuid sourceGuid"},
        {"media", "medias", "address format title stringDate recognisedDate details"},
        {"mediaLink", "mediaLinks", "mediaGuid linkType linkGuid isDefault"},
        {"note", "notes", "indiGuid factGuid familyGuid sourceGuid repositoryGuid citationGuid addressGuid mediaGuid text isPrivate"},
        {"submitter", "submitters", "name addressGuid"}};

    private static final Set<String> NUMBERS = Set.of("factTypeId", "recognisedDate", "isDefault", "isPrivate");

    /** The record type a ...Guid field names (linkGuid: by citationType / linkType, see LINK_TYPES). */
    private static final Map<String, String> REFERENCES = Map.ofEntries(
            Map.entry("defaultFamilyGuid", "family"), Map.entry("indiGuid", "individual"), Map.entry("spouse1Guid", "individual"),
            Map.entry("spouse2Guid", "individual"), Map.entry("familyGuid", "family"), Map.entry("factTypeGuid", "factType"),
            Map.entry("factGuid", "fact"), Map.entry("sourceGuid", "source"), Map.entry("citationGuid", "citation"),
            Map.entry("addressGuid", "address"), Map.entry("repositoryGuid", "repository"), Map.entry("mediaGuid", "media"));

    private static final Map<String, String> LINK_TYPES = Map.of("i", "individual", "f", "fact", "n", "note", "fam", "family");

    static class OnlineTree {
        String guid, owner, name;
        int privacy, usn;
        long created, modified;
        Map<String, Map<String, Rec>> records = new LinkedHashMap<>();
        Map<String, Integer> lastIds = new HashMap<>();
    }

    static class Rec {
        String guid;
        int id, usn, createdUsn;
        long created, modified, deleted;
        Map<String, String> f = new HashMap<>();
    }

    private final StubServer server;

    Trees(StubServer server) {
        this.server = server;
    }

    Reply handle(Req req, String target, String action, Session session) throws IOException {
        boolean fileDownload = target.equals("resource") && action.equals("download");
        try {
            if (session == null) {
                throw new Refusal(0, "Session is not available.");
            }
            switch (target + "/" + action) {
                case "tree/list":
                    return json(list(session));
                case "tree/create":
                    return json(create(req, session));
                case "tree/download":
                    return json(download(req, session));
                case "tree/rename":
                    return json(rename(req, session));
                case "tree/unlink":
                    return json(unlink(req, session));
                case "tree/privacy":
                case "tree/":
                    return json(privacy(req, session));
                case "sync/state":
                    JsonObject state = status(1, "");
                    state.addProperty("updateCount", owned(req, session, true).usn);
                    return json(state);
                case "sync/chunk":
                    return json(chunk(req, session));
                case "sync/batch":
                    return json(batch(req, session));
                case "resource/upload":
                    return json(upload(req, session));
                case "resource/download":
                    OnlineTree tree = owned(req, session, false);
                    File file = resource(tree, live(tree, "media", req.p("guid", "")).guid);
                    if (!file.isFile()) {
                        throw new Refusal(0, "The file has not been uploaded.");
                    }
                    Reply reply = new Reply();
                    reply.file = file;
                    reply.type = "application/octet-stream";
                    return reply;
                default:
                    return json(status(0, "Unknown request."));
            }
        } catch (Refusal refusal) {
            return fileDownload ? StubServer.text(404, refusal.getMessage()) : json(status(refusal.status, refusal.getMessage()));
        }
    }

    /** The tree of the request's client token, if the session's user owns it (linked: a token that may sync). */
    private OnlineTree owned(Req req, Session session, boolean linked) {
        Client client = server.state.clients.get(req.p("client", ""));
        OnlineTree tree = client == null ? null : server.state.trees.get(client.tree);
        if (tree == null || !tree.owner.equals(session.email) || (linked && !client.linked)) {
            throw new Refusal(0, "You do not appear to own this tree.");
        }
        return tree;
    }

    private String newClient(OnlineTree tree, Session session, boolean linked) {
        Client client = new Client();
        client.token = StubServer.token();
        client.tree = tree.guid;
        client.email = session.email;
        client.linked = linked;
        server.state.clients.put(client.token, client);
        server.dirty = true;
        return client.token;
    }

    private static Rec live(OnlineTree tree, String type, String guid) {
        Rec rec = tree.records.getOrDefault(type, Map.of()).get(guid);
        if (rec == null || rec.deleted != 0) {
            throw new Refusal(0, "The " + type + " does not exist.");
        }
        return rec;
    }

    private File resource(OnlineTree tree, String guid) {
        return new File(server.folder, "resources" + File.separator + tree.guid + File.separator + guid);
    }

    private static String name(Req req) {
        String name = req.p("name", req.p("treeName", "")).trim();
        if (name.isEmpty()) {
            throw new Refusal(2, "Please give the tree a name.");
        }
        return name;
    }

    // ---------------------------------------------------------------- online trees

    private JsonObject list(Session session) {
        JsonArray list = new JsonArray();
        server.state.trees.values().stream().filter(t -> t.owner.equals(session.email))
                .sorted(Comparator.comparingLong((OnlineTree t) -> t.modified).reversed()).forEach(t -> {
            JsonObject o = new JsonObject();
            o.addProperty("guid", t.guid);
            o.addProperty("treeName", t.name);
            o.addProperty("dateCreated", time(t.created));
            o.addProperty("dateTimestamp", time(t.modified));
            o.addProperty("updateSequenceNumber", t.usn);
            list.add(o);
        });
        JsonObject answer = status(1, "");
        answer.add("treeList", list);
        return answer;
    }

    private JsonObject create(Req req, Session session) {
        String accessToken = req.p("accessToken", req.p("token", ""));
        if (!accessToken.isEmpty() && !accessToken.equals(session.accessToken)) {
            throw new Refusal(0, "Session is not available.");
        }
        OnlineTree tree = new OnlineTree();
        tree.guid = UUID.randomUUID().toString();
        tree.owner = session.email;
        tree.name = name(req);
        tree.privacy = privacyOf(req.p("privacy", "1"));
        tree.created = tree.modified = System.currentTimeMillis();
        server.state.trees.put(tree.guid, tree);
        JsonObject answer = status(1, "");
        answer.addProperty("clientToken", newClient(tree, session, true));
        answer.addProperty("treeGuid", tree.guid);
        answer.addProperty("currentTime", System.currentTimeMillis());
        return answer;
    }

    private JsonObject download(Req req, Session session) {
        OnlineTree tree = server.state.trees.get(req.p("guid", ""));
        if (tree == null) {
            throw new Refusal(0, "The tree no longer exists.");
        }
        if (!tree.owner.equals(session.email)) {
            throw new Refusal(0, "You do not appear to own this tree.");
        }
        JsonObject answer = status(1, "");
        answer.addProperty("clientToken", newClient(tree, session, req.p("link", "0").equals("1")));
        answer.addProperty("currentTime", System.currentTimeMillis());
        answer.addProperty("level", 0);
        answer.addProperty("me", 0);
        answer.addProperty("rootIndi", tree.records.getOrDefault("individual", Map.of()).values().stream()
                .filter(r -> r.deleted == 0).mapToInt(r -> r.id).min().orElse(0));
        for (String[] table : TABLES) {
            JsonArray list = new JsonArray();
            tree.records.getOrDefault(table[0], Map.of()).values().stream().filter(r -> r.deleted == 0)
                    .sorted(Comparator.comparingInt(r -> r.id)).forEach(r -> list.add(record(tree, table, r, true)));
            answer.add(table[1], list);
        }
        return answer;
    }

    /** A record as the program's entity reads it; with ids: numbered, every ...Guid also as the id of its record. */
    private static JsonObject record(OnlineTree tree, String[] table, Rec rec, boolean ids) {
        JsonObject o = new JsonObject();
        if (ids) {
            o.addProperty("id", rec.id);
        }
        o.addProperty("guid", rec.guid);
        o.addProperty("updateSequenceNumber", rec.usn);
        o.addProperty("created", time(rec.created));
        o.addProperty("timestamp", time(rec.modified));
        if (rec.deleted != 0) {
            o.addProperty("deleted", time(rec.deleted));
        }
        for (String field : table[2].split(" ")) {
            String value = rec.f.getOrDefault(field, "");
            if (NUMBERS.contains(field)) {
                o.addProperty(field, number(value, 0));
            } else {
                o.addProperty(field, value);
            }
            String type = !field.equals("linkGuid") ? REFERENCES.get(field)
                    : LINK_TYPES.get(rec.f.getOrDefault(table[0].equals("citation") ? "citationType" : "linkType", ""));
            if (ids && type != null && !value.isEmpty()) {
                Rec target = tree.records.getOrDefault(type, Map.of()).get(value);
                // a media link carries the id of its media as its own id (MediaDao.saveLinkRecordWithId)
                String idField = table[0].equals("mediaLink") && field.equals("mediaGuid") ? "id"
                        : field.startsWith("spouse") ? field.replace("Guid", "") : field.replace("Guid", "Id");
                o.addProperty(idField, target == null || target.deleted != 0 ? 0 : target.id);
            }
        }
        return o;
    }

    private JsonObject rename(Req req, Session session) {
        OnlineTree tree = owned(req, session, false);
        tree.name = name(req);
        tree.modified = System.currentTimeMillis();
        server.dirty = true;
        return status(1, "");
    }

    private static int privacyOf(String value) {
        int privacy = number(value, 0);
        if (privacy < 1 || privacy > 3) {
            throw new Refusal(2, "Please choose private, by invitation or public.");
        }
        return privacy;
    }

    private JsonObject privacy(Req req, Session session) {
        OnlineTree tree = owned(req, session, false);
        tree.privacy = privacyOf(req.p("privacy", ""));
        tree.modified = System.currentTimeMillis();
        server.dirty = true;
        return status(1, "");
    }

    private JsonObject unlink(Req req, Session session) {
        owned(req, session, false);
        server.state.clients.remove(req.p("client", ""));
        server.dirty = true;
        return status(1, "");
    }

    // ---------------------------------------------------------------- sync

    /** The records changed after sequence, in the order of their update sequence numbers, size at a time. */
    private JsonObject chunk(Req req, Session session) {
        OnlineTree tree = owned(req, session, true);
        int sequence = number(req.p("sequence", "0"), 0);
        int size = Math.max(1, Math.min(500, number(req.p("size", "50"), 50)));
        List<Object[]> changed = new ArrayList<>();
        for (String[] table : TABLES) {
            for (Rec rec : tree.records.getOrDefault(table[0], Map.of()).values()) {
                if (rec.usn > sequence) {
                    changed.add(new Object[]{table, rec});
                }
            }
        }
        changed.sort(Comparator.comparingInt(pair -> ((Rec) pair[1]).usn));
        Map<String, JsonArray> lists = new LinkedHashMap<>();
        int created = 0, updated = 0, deleted = 0, high = sequence;
        for (Object[] pair : changed.subList(0, Math.min(size, changed.size()))) {
            String[] table = (String[]) pair[0];
            Rec rec = (Rec) pair[1];
            lists.computeIfAbsent(table[1], k -> new JsonArray()).add(record(tree, table, rec, false));
            if (rec.deleted != 0) {
                deleted++;
            } else if (rec.createdUsn > sequence) {
                created++;
            } else {
                updated++;
            }
            high = rec.usn;
        }
        JsonObject answer = status(1, "");
        answer.addProperty("chunkHighUSN", high);
        answer.addProperty("updateCount", tree.usn);
        answer.addProperty("created", created);
        answer.addProperty("updated", updated);
        answer.addProperty("deleted", deleted);
        answer.addProperty("currentTime", System.currentTimeMillis());
        for (String[] table : TABLES) {
            answer.add(table[1], lists.getOrDefault(table[1], new JsonArray()));
        }
        return answer;
    }

    /** The program's local changes {client, version, previous, requests:[...]}: one result per item, in order. */
    private JsonObject batch(Req req, Session session) {
        OnlineTree tree = owned(req, session, true);
        if (number(req.p("previous", "-1"), -1) != tree.usn) {
            throw new Refusal(2, "The online tree has changed since your last sync. Please sync again.");
        }
        JsonArray results = new JsonArray();
        for (JsonElement element : req.json.getAsJsonArray("requests")) {
            JsonObject result = apply(tree, element.getAsJsonObject());
            results.add(result);
            if (result.get("status").getAsInt() != 1) {
                break;
            }
        }
        JsonObject answer = status(1, "");
        answer.add("results", results);
        return answer;
    }

    private JsonObject apply(OnlineTree tree, JsonObject item) {
        Map<String, String> f = new HashMap<>();
        item.entrySet().stream().filter(e -> e.getValue().isJsonPrimitive()).forEach(e -> f.put(e.getKey(), e.getValue().getAsString()));
        if (f.containsKey("fType")) {
            f.put("ftype", f.remove("fType"));
        }
        long now = System.currentTimeMillis();
        String[] table = Arrays.stream(TABLES).filter(t -> t[0].equals(f.get("target"))).findFirst().orElse(null);
        String action = f.getOrDefault("action", "");
        JsonObject result = status(1, "");
        result.addProperty("usn", number(f.getOrDefault("usn", ""), 0));
        result.addProperty("currentTime", now);
        if (table == null || !action.matches("create|update|delete")) {
            result.addProperty("status", 0);
            result.addProperty("msg", "Unknown change: " + f.get("target") + " " + action);
            return result;
        }
        Map<String, Rec> records = tree.records.computeIfAbsent(table[0], k -> new LinkedHashMap<>());
        Rec rec = records.get(f.getOrDefault("guid", ""));
        if (action.equals("create")) {
            rec = new Rec();
            rec.guid = UUID.randomUUID().toString();
            rec.id = tree.lastIds.getOrDefault(table[0], table[0].equals("factType") ? 41 : 0) + 1;
            tree.lastIds.put(table[0], rec.id);
            rec.created = now;
            rec.createdUsn = tree.usn + 1;
            records.put(rec.guid, rec);
        } else if (rec == null && action.equals("update")) {
            result.addProperty("status", 0);
            result.addProperty("msg", "The " + table[0] + " to update does not exist.");
            return result;
        } else if (rec == null || (action.equals("delete") && rec.deleted != 0)) {
            // deleting what is not there (any more) changes nothing
            result.addProperty("guid", f.getOrDefault("guid", ""));
            result.addProperty("updateSequenceNumber", tree.usn);
            return result;
        }
        if (action.equals("delete")) {
            rec.deleted = now;
        } else {
            rec.deleted = 0;
            String oldAddress = rec.f.get("address");
            for (String field : table[2].split(" ")) {
                if (f.containsKey(field)) {
                    rec.f.put(field, f.get(field));
                }
            }
            if (table[0].equals("media") && oldAddress != null && !oldAddress.equals(rec.f.get("address"))) {
                resource(tree, rec.guid).delete();
            }
        }
        rec.usn = ++tree.usn;
        rec.modified = tree.modified = now;
        server.dirty = true;
        result.addProperty("guid", rec.guid);
        result.addProperty("updateSequenceNumber", rec.usn);
        result.addProperty("uploadRequired", table[0].equals("media") && rec.deleted == 0 && !resource(tree, rec.guid).isFile() ? 1 : 0);
        return result;
    }

    private JsonObject upload(Req req, Session session) throws IOException {
        OnlineTree tree = owned(req, session, true);
        File file = resource(tree, live(tree, "media", req.p("guid", "")).guid);
        if (req.file == null) {
            throw new Refusal(0, "No file was sent.");
        }
        if (file.isFile() && Arrays.equals(Files.readAllBytes(file.toPath()), req.file)) {
            throw new Refusal(0, "the file already exists.");
        }
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), req.file);
        return status(1, "");
    }
}
