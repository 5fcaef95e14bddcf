package stubs.server;

import java.util.ArrayList;
import java.util.List;

/** The envelope's values: code, data, pages, total, message. */
public final class Reply {

    static final int PAGE_SIZE = 20;

    final int code;
    final Object data;
    int pages;
    int total;
    String message;

    private Reply(int code, Object data) {
        this.code = code;
        this.data = data;
    }

    static Reply ok(Object data) {
        return new Reply(200, data);
    }

    static Reply ok() {
        return new Reply(200, null);
    }

    static Reply code(int code, Object data) {
        return new Reply(code, data);
    }

    static Reply error(int code, String message) {
        Reply r = new Reply(code, null);
        r.message = message;
        return r;
    }

    /** One page (the request's {@code page}, from 1) of the list, with pages and total set. */
    static Reply page(Req req, List<?> all) {
        int page = req.page();
        int from = Math.min(all.size(), (page - 1) * PAGE_SIZE);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        Reply r = new Reply(200, new ArrayList<Object>(all.subList(from, to)));
        r.pages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        r.total = all.size();
        return r;
    }
}
