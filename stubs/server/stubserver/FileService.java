// Stand-in backend (stands in for the app's file server, port 80): chat media kept in sheets by
// the hash of the whole file (lord hash): upload a sheet, find a file's sheets, get a sheet, delete.
package stubserver;

import com.google.protobuf.ByteString;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import batprotobuf.File;

final class FileService {

    static final int REQ_UP_FILE = 0xb0000003;
    static final int RES_UP_FILE = 0xb0000004;
    static final int REQ_GET_FILE = 0xb0000005;
    static final int RES_GET_FILE = 0xb0000006;
    static final int REQ_DEL_FILE = 0xb0000007;
    static final int RES_DEL_FILE = 0xb0000008;
    static final int REQ_FIND_FILE = 0xb0000009;
    static final int RES_FIND_FILE = 0xb000000a;

    private static final class Sheet {
        final String hash;
        final byte[] data;

        Sheet(String hash, byte[] data) {
            this.hash = hash;
            this.data = data;
        }
    }

    private static final class StoredFile {
        final Map<Integer, Sheet> sheets = new TreeMap<>();
        int total;
        String msgFp;
        int ownerUid;
    }

    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();

    void register(Dispatcher d) {
        d.onAnyone(REQ_UP_FILE, this::upload);
        d.onAnyone(REQ_FIND_FILE, this::find);
        d.onAnyone(REQ_GET_FILE, this::get);
        d.onAnyone(REQ_DEL_FILE, this::delete);
    }

    private void upload(Dispatcher.Req r) throws Exception {
        File.req_up_file req = File.req_up_file.parseFrom(r.data);
        byte[] data = req.getSheetData().toByteArray();
        String hash = ObjectStore.sha1Hex(data);
        if (req.getLordHash().isEmpty()) {
            r.fail(207, "upload without a file hash");
            return;
        }
        if (!req.getSheetHash().isEmpty() && !req.getSheetHash().equalsIgnoreCase(hash)) {
            r.fail(207, "sheet " + req.getSheetId() + " arrived damaged");
            return;
        }
        StoredFile f = files.computeIfAbsent(req.getLordHash(), k -> new StoredFile());
        f.sheets.put(req.getSheetId(), new Sheet(hash, data));
        f.total = Math.max(f.total, req.getSheetTotal());
        f.msgFp = req.getMsgFp();
        f.ownerUid = r.conn.session == null ? 0 : r.conn.session.uid;
        r.reply(RES_UP_FILE, null);
    }

    private void find(Dispatcher.Req r) throws Exception {
        File.req_find_file req = File.req_find_file.parseFrom(r.data);
        File.res_find_file.Builder res = File.res_find_file.newBuilder().setLordHash(req.getLordHash());
        StoredFile f = files.get(req.getLordHash());
        if (f != null) {
            for (Map.Entry<Integer, Sheet> e : f.sheets.entrySet()) {
                res.addSheets(File.file_sheet.newBuilder().setSheetId(e.getKey()).setSheetHash(e.getValue().hash));
            }
        }
        r.reply(RES_FIND_FILE, res.build());
    }

    private void get(Dispatcher.Req r) throws Exception {
        File.req_get_file req = File.req_get_file.parseFrom(r.data);
        StoredFile f = files.get(req.getLordHash());
        Sheet s = f == null ? null : f.sheets.get(req.getSheetId());
        if (s == null && f != null) {
            for (Sheet x : f.sheets.values()) {
                if (x.hash.equalsIgnoreCase(req.getSheetHash())) {
                    s = x;
                }
            }
        }
        if (s == null) {
            r.fail(201, "file not found");
            return;
        }
        r.reply(RES_GET_FILE, File.res_get_file.newBuilder().setSheetData(ByteString.copyFrom(s.data))
                .setLordHash(req.getLordHash()).setSheetHash(s.hash).build());
    }

    private void delete(Dispatcher.Req r) throws Exception {
        File.req_del_file req = File.req_del_file.parseFrom(r.data);
        files.remove(req.getLordHash());
        r.reply(RES_DEL_FILE, File.res_del_file.newBuilder().build());
    }
}
