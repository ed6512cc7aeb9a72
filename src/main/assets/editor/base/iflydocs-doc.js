/*
 * The note editor page (loaded by IFlyDocsEditorView). The app drives it through `handler` and
 * `collaboration` (the scripts in JSFuncCommand and the bridges); the page reports to the app
 * through window.JSHandler.JSCall(name, json) with the iflydocs-* events IFlyDocsEditorView
 * reads. In a note the page keeps the document in step with the server over the collaboration
 * socket (URL_WSS/collab); offline it keeps the changes and hands them to the app to store.
 * The same page is the one-line text view of comments and of the AI panel (initTextView).
 */
(function () {
    'use strict';
    var D = IFlyDocs;
    var root = document.getElementById('editor');
    var placeholderNode = document.getElementById('placeholder');

    function call(name, data) {
        if (window.JSHandler && window.JSHandler.JSCall) {
            window.JSHandler.JSCall(name, typeof data === 'string' ? data : JSON.stringify(data === undefined ? {} : data));
        }
    }

    function parseJson(v, fallback) {
        if (v === null || v === undefined || v === '' || v === 'null') return fallback;
        if (typeof v !== 'string') return v;
        try { return JSON.parse(v); } catch (e) { return fallback; }
    }

    // ---- the document and its history ----

    var units = D.fromOps([]);
    var undoStack = [], redoStack = [];
    var enabled = true, textView = false, mentionInputing = false, contextMenuOff = false, inputHeight = 0, infoIndex = [];
    var searchHits = [], searchAt = -1, highlightGid = null, annotationCounts = {};
    var lastRange = {index: 0, length: 0};

    function opsOf(u) {
        return {ops: D.toOps(u || units)};
    }

    function draw(keepRange) {
        var r = keepRange ? D.getRange(root) || lastRange : null;
        D.render(root, units);
        markAnnotations();
        placeholderNode.style.display = D.textOf(units) === '\n' ? 'block' : 'none';
        if (r && document.activeElement === root) D.setRange(root, r.index, r.length);
        inputHeightChanged();
    }

    /** The one-line text view (a comment's input) tells the app its height, to size the box. */
    function inputHeightChanged() {
        if (!textView || root.offsetHeight === inputHeight) return;
        inputHeight = root.offsetHeight;
        call('iflydocs-input-height', {height: inputHeight});
    }

    /** Applies a change made here (typing, a format, an insert) and tells the app. */
    function apply(change, fromTyping) {
        if (!change.length) return;
        var before = units;
        units = D.compose(units, change);
        undoStack.push({undo: D.diff(units, before), redo: change});
        if (undoStack.length > 200) undoStack.shift();
        redoStack = [];
        if (!fromTyping) draw(true);
        changed(change);
    }

    function changed(change) {
        placeholderNode.style.display = D.textOf(units) === '\n' ? 'block' : 'none';
        call('iflydocs-editor-text-length', D.stats(units));
        call('iflydocs-delta-length', {length: units.length});
        call('iflydocs-undo-redo-state', {undo: undoStack.length, redo: redoStack.length});
        inputHeightChanged();
        if (collab.active) collab.local(change);
    }

    function onInput() {
        var now = D.parse(root);
        var change = D.diff(units, now);
        if (!change.length) return;
        var inserted = change.filter(function (op) { return typeof op.insert === 'string'; }).map(function (op) { return op.insert; }).join('');
        var mentionsBefore = embedsOf('mention-block'), gidsBefore = annotationGids();
        apply(change, true);
        var mentionsNow = JSON.stringify(embedsOf('mention-block'));
        mentionsBefore.forEach(function (m) {
            if (mentionsNow.indexOf(JSON.stringify(m)) < 0) call('iflydocs-editor-delete-mention', m);
        });
        var gidsNow = annotationGids();
        gidsBefore.forEach(function (g) {
            if (gidsNow.indexOf(g) < 0) call('iflydocs-editor-deleteGroupAnnotation', {annotationGid: g});
        });
        if (inserted.slice(-1) === '@') {
            mentionInputing = true;
            call('iflydocs-editor-remind-input-status', {inputing: true});
        }
        if (/\n/.test(inserted)) {
            draw(true);
            call('iflydocs-mobile-enter-position', D.getRange(root) || lastRange);
        }
    }

    function selectionChanged() {
        var r = D.getRange(root);
        if (!r) return;
        if (r.index === lastRange.index && r.length === lastRange.length) return;
        lastRange = r;
        call('iflydocs-editor-selection-change', {range: r, source: 'user'});
        call('iflydocs-editor-format', formatAt(r));
        var rect = caretRect();
        if (rect) call('iflydocs-cursor-position', rect);
        if (rect && r.length && !contextMenuOff) call('iflydocs-editor-context-menu', rect);
    }

    function caretRect() {
        var sel = window.getSelection();
        if (!sel || !sel.rangeCount) return null;
        var b = sel.getRangeAt(0).getBoundingClientRect();
        var R = Math.round;
        return {left: R(b.left), top: R(b.top), right: R(b.right), bottom: R(b.bottom), width: R(b.width), height: R(b.height), boxHeight: window.innerHeight};
    }

    // ---- formats ----

    var LINE_FORMATS = {header: 1, list: 1, align: 1, indent: 1, 'line-height': 1, blockquote: 1, 'code-block': 1, 'text-indent': 1,
        'style-size': 1, 'style-font': 1, 'style-color': 1};

    function formatAt(r) {
        var f = {};
        var from = Math.min(r.index, units.length - 1);
        var to = Math.max(from + 1, r.index + r.length);
        var first = true;
        for (var i = from; i < to && i < units.length; i++) {
            if (units[i].c === '\n' && r.length) continue;
            var a = units[i].a || {};
            if (first) { Object.keys(a).forEach(function (k) { if (!LINE_FORMATS[k]) f[k] = a[k]; }); first = false; }
            else Object.keys(f).forEach(function (k) { if (!D.same(f[k], a[k])) delete f[k]; });
        }
        var lineEnd = from;
        while (lineEnd < units.length - 1 && units[lineEnd].c !== '\n') lineEnd++;
        var la = units[lineEnd].a || {};
        Object.keys(la).forEach(function (k) { f[k] = la[k]; });
        f.length = r.length;
        f.textLength = r.length;
        if (f.list === 'checked' || f.list === 'unchecked') f.todo = f.list;
        if (f['code-block'] === true) f['code-block'] = 'plain';
        return f;
    }

    function format(name, value) {
        if (!enabled) return;
        var r = D.getRange(root) || lastRange;
        var attrs = {};
        attrs[name] = value === false ? null : value;
        var change = [];
        if (LINE_FORMATS[name]) {
            var ls = D.lines(units).filter(function (l) { return l.end >= r.index && l.start <= r.index + r.length; });
            var at = 0;
            ls.forEach(function (l) {
                var v = value;
                if (name === 'indent' && (value === '+1' || value === '-1')) {
                    v = Math.max(0, (l.attrs.indent || 0) + (value === '+1' ? 1 : -1)) || null;
                }
                var a = {};
                a[name] = v === false ? null : v;
                if (name === 'list' && l.attrs.list === value) a.list = null;
                if (l.end - at) change.push({retain: l.end - at});
                change.push({retain: 1, attributes: a});
                at = l.end + 1;
            });
        } else if (r.length) {
            if (r.index) change.push({retain: r.index});
            change.push({retain: r.length, attributes: attrs});
        }
        apply(change);
        D.setRange(root, r.index, r.length);
        call('iflydocs-editor-format', formatAt(r));
    }

    // ---- inserts ----

    function insertAt(index, ops) {
        var change = [];
        if (index) change.push({retain: index});
        ops.forEach(function (op) { change.push(op); });
        apply(change);
        var n = 0;
        ops.forEach(function (op) { n += typeof op.insert === 'string' ? op.insert.length : 1; });
        lastRange = {index: index + n, length: 0};
        if (document.activeElement === root) D.setRange(root, index + n, 0);
    }

    function insertHere(ops) {
        var r = D.getRange(root) || lastRange;
        var change = [];
        if (r.index) change.push({retain: r.index});
        if (r.length) change.push({delete: r.length});
        apply(change.concat(ops));
        var n = 0;
        ops.forEach(function (op) { n += typeof op.insert === 'string' ? op.insert.length : 1; });
        lastRange = {index: r.index + n, length: 0};
        if (document.activeElement === root) D.setRange(root, r.index + n, 0);
    }

    function findEmbed(kind, objectId) {
        for (var i = 0; i < units.length; i++) {
            var c = units[i].c;
            if (typeof c !== 'string' && c[kind] && c[kind].objectId === objectId) return i;
        }
        return -1;
    }

    function updateEmbed(kind, objectId, fields) {
        var i = findEmbed(kind, objectId);
        if (i < 0) return;
        var c = JSON.parse(JSON.stringify(units[i].c));
        Object.keys(fields).forEach(function (k) { if (fields[k] !== undefined) c[kind][k] = fields[k]; });
        var change = [];
        if (i) change.push({retain: i});
        change.push({delete: 1});
        change.push({insert: c});
        apply(change);
    }

    function embedsOf(kind) {
        return units.filter(function (u) { return typeof u.c !== 'string' && u.c[kind]; }).map(function (u) { return u.c[kind]; });
    }

    // ---- find / replace ----

    function search(key) {
        searchHits = [];
        searchAt = -1;
        var text = D.textOf(units);
        if (key) {
            for (var i = text.indexOf(key); i >= 0; i = text.indexOf(key, i + key.length)) searchHits.push(i);
        }
        searchAt = searchHits.length ? 0 : -1;
        showHit(key ? key.length : 0);
    }

    var searchLength = 0;

    function showHit(len) {
        if (len !== undefined) searchLength = len;
        call('iflydocs-search-data', {index: searchAt + 1, count: searchHits.length});
        if (searchAt >= 0) {
            D.setRange(root, searchHits[searchAt], searchLength);
            var sel = window.getSelection();
            if (sel && sel.rangeCount) {
                var b = sel.getRangeAt(0).getBoundingClientRect();
                window.scrollBy(0, b.top - window.innerHeight / 3);
            }
        }
    }

    var lastSearch = '';

    // ---- annotations ----

    function annotationGids() {
        var seen = {};
        units.forEach(function (u) { if (u.a && u.a.annotation) u.a.annotation.split(',').forEach(function (g) { if (g) seen[g] = 1; }); });
        return Object.keys(seen);
    }

    function markAnnotations() {
        root.querySelectorAll('[data-a]').forEach(function (n) {
            var a = parseJson(n.getAttribute('data-a'), {});
            if (!a.annotation) return;
            var gids = a.annotation.split(',');
            var known = gids.some(function (g) { return annotationCounts[g]; });
            n.style.borderBottom = known || gids.indexOf(highlightGid) >= 0 ? '2px solid #F5A623' : 'none';
            n.style.background = gids.indexOf(highlightGid) >= 0 ? '#FFE7BA' : '';
            n.setAttribute('data-gid', gids[0]);
        });
    }

    // ---- the collaboration socket ----

    var collab = {
        active: false, socket: null, fid: null, token: null, wsUrl: null, version: 0,
        base: null, inflight: null, pending: [], online: true, closed: false,

        start: function (fid, token, snapshot, inflight, pending, wsUrl, sid, version, isLocal) {
            this.fid = fid;
            this.token = token;
            this.wsUrl = wsUrl;
            this.version = version === null || version === undefined ? 0 : version;
            this.isLocal = !!isLocal;
            var snap = parseJson(snapshot, null);
            if (snap) units = D.fromOps(snap.ops || snap);
            else if (snapshot && snapshot !== 'null') call('iflydocs-content-error', {msg: 'snapshot is not readable', snapshot: String(snapshot)});
            this.base = units;
            // Cached changes come wrapped as data() stores them ({ops: [...]}); held here unwrapped.
            var cached = parseJson(inflight, null);
            this.inflight = cached && (cached.ops || cached);
            this.pending = (parseJson(pending, []) || []).map(function (p) { return p.ops || p; });
            // A note not yet on the server is cached whole (data): its changes are in its snapshot.
            if (this.inflight && !this.isLocal) { units = D.compose(units, this.inflight); }
            if (!this.isLocal) this.pending.forEach(function (p) { units = D.compose(units, p); });
            this.active = true;
            draw();
            call('iflydocs-editor-content-ready', {});
            call('iflydocs-editor-text-length', D.stats(units));
            // Uploads the note still waits for (placeholders), so the app can carry them on.
            var waiting = editor.getPlaceholderBlots();
            if (waiting.length) call('iflydocs-transfer-placeholder-objectId', {cacheIdList: waiting});
            if (isLocal || !token) {
                call('iflydocs-editor-permission-change', {permission: {role: 'owner', edit: true}});
                this.cache(true);
                return;
            }
            this.connect();
        },

        connect: function () {
            var self = this;
            if (!this.wsUrl || this.closed) return;
            try {
                this.socket = new WebSocket(this.wsUrl + '/collab?fid=' + encodeURIComponent(this.fid) + '&token=' + encodeURIComponent(this.token));
            } catch (e) {
                call('iflydocs-sharedb-connection-error', {msg: String(e)});
                return;
            }
            this.socket.onmessage = function (ev) { self.message(parseJson(ev.data, {})); };
            this.socket.onerror = function () { call('iflydocs-sharedb-connection-error', {msg: 'socket error'}); };
            this.socket.onclose = function () {
                self.socket = null;
                if (self.inflight) { self.pending.unshift(self.inflight); self.inflight = null; }
                if (!self.closed && self.online) setTimeout(function () { self.connect(); }, 3000);
            };
        },

        message: function (m) {
            if (m.type === 'error') {
                if (m.code === 40102 || m.code === 40103 || m.code === 401) call('ws-refresh-token', {});
                else if (m.code === 40101 || m.code === 40104) { this.closed = true; call('iflydocs-token-invalid', {}); }
                else if (m.code === 404) call('iflydocs-file-not-exist', {});
                else call('iflydocs-sharedb-connection-error', {msg: m.message || String(m.code)});
            } else if (m.type === 'init' || m.type === 'stale') {
                var server = D.fromOps(m.ops);
                // What was written here since the document last came from the server goes on top.
                var mine = D.diff(this.base, units);
                var theirs = D.diff(this.base, server);
                var rebased = D.transform(mine, theirs, true);
                this.version = m.v;
                this.base = server;
                this.inflight = null;
                this.pending = [];
                units = D.compose(server, rebased);
                draw(true);
                if (m.type === 'init') {
                    call('iflydocs-editor-permission-change', {permission: m.permission || {role: 'owner', edit: true}});
                    call('iflydocs-editor-collaboration-success', {});
                    call('iflydocs-editor-can-edit', {isEdit: !m.permission || m.permission.edit !== false});
                }
                call('iflydocs-editor-text-length', D.stats(units));
                if (rebased.some(function (op) { return op.insert !== undefined || op.delete || op.attributes; })) this.pending = [rebased];
                this.flush();
            } else if (m.type === 'ack') {
                this.version = m.v;
                this.base = D.compose(this.base, this.inflight);
                this.inflight = null;
                this.flush();
            } else if (m.type === 'op') {
                var change = m.ops;
                this.base = D.compose(this.base, change);
                this.version = m.v;
                var waiting = [];
                if (this.inflight) waiting.push(this.inflight);
                waiting = waiting.concat(this.pending);
                // The other editor's change, moved past what this page has not had acknowledged.
                var moved = change;
                waiting.forEach(function (w) { moved = D.transform(moved, w, false); });
                if (this.inflight) this.inflight = D.transform(this.inflight, change, true);
                for (var i = 0; i < this.pending.length; i++) this.pending[i] = D.transform(this.pending[i], change, true);
                units = D.compose(units, moved);
                draw(true);
                call('iflydocs-editor-text-length', D.stats(units));
            } else if (m.type === 'snapshot') {
                this.version = m.v;
                this.base = D.fromOps(m.ops);
                this.inflight = null;
                this.pending = [];
                units = this.base;
                draw();
                call('iflydocs-editor-revert-success', {});
                call('iflydocs-editor-text-length', D.stats(units));
            } else if (m.type === 'revertError') {
                call('iflydocs-editor-revert-error', {msg: m.msg});
            } else if (m.type === 'users') {
                call('iflydocs-editor-userlist', {activeConnections: (m.activeConnections || []).map(function (u) {
                    return {uid: String(u.uid), name: u.name, headPhotoUrl: u.avatar, id: String(u.uid), documentId: collab.fid};
                })});
            } else if (m.type === 'annotation') {
                // A comment made or deleted on the document: the app takes the change, or the comment deleted.
                if (m.operateType === 'delete') call('iflydocs-editor-deleteOneAnnotation', m.detail);
                else call('iflydocs-editor-createOneAnnotation', {id: m.id, fid: m.fid, annotationGid: m.annotationGid, operateType: m.operateType, detail: m.detail});
            }
            this.syncState();
        },

        local: function (change) {
            this.pending.push(change);
            this.flush();
            this.cache(!this.socket);
        },

        flush: function () {
            if (this.inflight || !this.pending.length || !this.socket || this.socket.readyState !== 1) {
                this.syncState();
                return;
            }
            var all = this.pending.reduce(function (acc, c) { return acc.concat([c]); }, []);
            // Changes waiting together go as one: composed on the acknowledged document.
            var merged = D.diff(this.base, all.reduce(function (u, c) { return D.compose(u, c); }, this.base));
            this.pending = [];
            this.inflight = merged;
            this.socket.send(JSON.stringify({type: 'op', v: this.version, ops: merged}));
            this.syncState();
        },

        syncState: function () {
            var state = !this.socket ? 'offline_save' : (this.inflight || this.pending.length ? 'upload' : 'success');
            call('iflydocs-sync-state', {state: state});
        },

        /**
         * What the app stores for this note (OpsInfoTb): the last server copy and the changes not
         * sent. A note not yet on the server has no server copy: its snapshot is the whole document.
         */
        data: function () {
            return {
                snapshot: JSON.stringify(opsOf(this.isLocal ? units : (this.base || units))),
                inflightOp: this.inflight ? JSON.stringify({ops: this.inflight}) : null,
                pendingOps: this.pending.length ? JSON.stringify(this.pending.map(function (p) { return {ops: p}; })) : null,
                ops: JSON.stringify(opsOf(units)),
                version: this.version
            };
        },

        cache: function (offline) {
            var d = this.data();
            d.needCacheStatus = !!offline;
            call('iflydocs-cache-update', d);
        },

        close: function () {
            this.closed = true;
            if (this.socket) this.socket.close();
            this.socket = null;
        }
    };

    window.collaboration = {
        docRevert: function (version) {
            if (collab.socket && collab.socket.readyState === 1) collab.socket.send(JSON.stringify({type: 'revert', v: Number(version)}));
            else call('iflydocs-editor-revert-error', {msg: '网络不可用'});
        },
        updateDocFidAndToken: function (fid, token, version, snapshot) {
            collab.close();
            collab.closed = false;
            var snap = parseJson(snapshot, null);
            collab.start(fid, token, snap ? JSON.stringify(snap) : JSON.stringify(opsOf()), null, null, collab.wsUrl, null, version === null ? 0 : version, false);
        },
        setOfflineOps: function (ops) {
            var list = parseJson(ops, []);
            (Array.isArray(list) ? list : [list]).forEach(function (c) { apply(c.ops || c); });
        },
        setOnlineStatus: function (online) {
            collab.online = !!online;
            if (online && !collab.socket && collab.active) collab.connect();
        },
        setFid: function (fid) { collab.fid = fid; }
    };

    // ---- what the app calls ----

    var editor = {
        enable: function (on) {
            enabled = on !== false;
            root.setAttribute('contenteditable', enabled ? 'true' : 'false');
        },
        focus: function () { root.focus(); D.setRange(root, lastRange.index, lastRange.length); },
        blur: function () { root.blur(); },
        hasFocus: function () { return document.activeElement === root; },
        getSelection: function () { return D.getRange(root) || lastRange; },
        getText: function () { return D.textOf(units); },
        getLength: function () { return units.length; },
        getPreviewText: function (n) {
            var t = D.textOf(units);
            return n === undefined || n < 0 ? t : t.slice(0, n);
        },
        historyUndo: function () {
            var s = undoStack.pop();
            if (!s) return;
            units = D.compose(units, s.undo);
            redoStack.push(s);
            draw();
            changed(s.undo);
        },
        historyRedo: function () {
            var s = redoStack.pop();
            if (!s) return;
            units = D.compose(units, s.redo);
            undoStack.push(s);
            draw();
            changed(s.redo);
        },
        insertText: function (index, text) { insertAt(Math.min(index, units.length - 1), [{insert: String(text)}]); },
        setContents: function (delta, source) {
            var d = parseJson(delta, {ops: []});
            var next = D.fromOps(d.ops || d);
            apply(D.diff(units, next));
        },
        getFormat: function () { return formatAt(D.getRange(root) || lastRange); },
        updateStatus: function (o) {
            updateEmbed('image', o.objectId, {status: o.status, progress: o.progress, width: o.dataWidth || o.oriWidth, height: o.dataHeight || o.oriHeight});
        },
        imageObjectId2src: function (objectId, src) {
            // The address on this device is drawn only; the document keeps the object id.
            D.localSrc[objectId] = src;
            draw(true);
        },
        insertAudio: function (o) { insertHere([{insert: {audio: {objectId: o.objectId, name: o.name, size: o.size, status: 'progress', progress: 0}}}]); },
        updateAudioStatus: function (o) { updateEmbed('audio', o.objectId, {name: o.name || undefined, size: o.size || undefined, status: o.status, progress: o.progress}); },
        audioObjectId2src: function (objectId, src) { D.localSrc[objectId] = src; },
        renameAudio: function (objectId, name) { updateEmbed('audio', objectId, {name: name}); },
        insertAttachment: function (o) { insertHere([{insert: {attachment: {objectId: o.objectId, name: o.name, size: o.size, status: 'progress', progress: 0}}}]); },
        updateAttachmentStatus: function (o) { updateEmbed('attachment', o.objectId, {name: o.name || undefined, size: o.size || undefined, status: o.status, progress: o.progress}); },
        deleteByObjectId: function (objectId) {
            ['image', 'audio', 'attachment'].forEach(function (k) {
                var i = findEmbed(k, objectId);
                if (i >= 0) apply((i ? [{retain: i}] : []).concat([{delete: 1}]));
            });
        },
        insertDivide: function () { insertHere([{insert: {divider: true}}, {insert: '\n'}]); },
        showPlaceholderBlot: function (objectId, path) { editor.imageObjectId2src(objectId, 'file://' + path); },
        getPlaceholderBlots: function () {
            return units.filter(function (u) { return typeof u.c !== 'string'; }).map(function (u) {
                var k = Object.keys(u.c)[0];
                return u.c[k] && u.c[k].status && u.c[k].status !== 'success' ? {objectId: u.c[k].objectId, type: k} : null;
            }).filter(Boolean);
        },
        getImageObjectIds: function () { return embedsOf('image').map(function (e) { return e.objectId; }); },
        insertLink: function (text, href) {
            var r = D.getRange(root) || lastRange;
            if (r.length) format('link', href);
            else insertHere([{insert: text || href, attributes: {link: href}}]);
        },
        scrollIntoView: function () { handler.scrollToViewArea(); },
        scrollToViewArea: function () { handler.scrollToViewArea(); },
        getSemanticHTML: function () { return root.innerHTML; }
    };

    var handler = {
        editor: editor,

        initEditor: function (opts) {
            opts = opts || {};
            textView = false;
            document.body.classList.toggle('preview', !!opts.previewMode);
            if (opts.watermark && opts.watermark.content) {
                document.getElementById('watermark').textContent = opts.watermark.content;
            }
            draw();
        },
        initTextView: function (placeholder, text) {
            textView = true;
            document.body.classList.add('text-view');
            placeholderNode.textContent = placeholder || '';
            if (text) units = D.fromOps([{insert: text + '\n'}]);
            draw();
            call('iflydocs-editor-content-ready', {});
        },
        setTextViewPlaceholder: function (text) { placeholderNode.textContent = text || ''; },
        insertText: function (text) {
            insertHere([{insert: String(text)}]);
            if (String(text).slice(-1) === '@') {
                mentionInputing = true;
                call('iflydocs-editor-remind-input-status', {inputing: true});
            }
        },

        collaboration: function (fid, token, snapshot, inflightOp, pendingOps, wsUrl, sid, version, isLocalDoc) {
            collab.start(fid, token, snapshot, inflightOp, pendingOps, wsUrl, sid, version, isLocalDoc);
        },
        refreshToken: function (token) {
            collab.token = token;
            if (!collab.socket && collab.active) collab.connect();
        },
        getDataAndCloseWebSocket: function () {
            var d = collab.data();
            collab.close();
            return d;
        },
        getData: function () { return collab.data(); },
        setHinddenCollaborateCursor: function () { },

        format: function (name, value) { format(name, value); },
        setBlockQuote: function () { format('blockquote', !(formatAt(D.getRange(root) || lastRange).blockquote)); },
        setCodeBlock: function () { format('code-block', formatAt(D.getRange(root) || lastRange)['code-block'] ? false : true); },
        setTagList: function () { format('list', 'bullet'); },
        insertImage: function (objectId, src, w, h) {
            // The address on this device is drawn only; the document keeps the object id.
            if (src) D.localSrc[objectId] = src;
            insertHere([{insert: {image: {objectId: objectId, width: Number(w) || 0, height: Number(h) || 0, status: 'progress', progress: 0}}}]);
        },

        search: function (key) { lastSearch = key; search(key); },
        searchNext: function () { if (searchHits.length) { searchAt = (searchAt + 1) % searchHits.length; showHit(); } },
        searchPrev: function () { if (searchHits.length) { searchAt = (searchAt - 1 + searchHits.length) % searchHits.length; showHit(); } },
        searchClear: function () { searchHits = []; searchAt = -1; lastSearch = ''; call('iflydocs-search-data', {index: 0, count: 0}); },
        replace: function (all, text) {
            if (!lastSearch || !searchHits.length) return;
            var hits = all ? searchHits.slice() : [searchHits[searchAt]];
            var change = [], at = 0;
            hits.forEach(function (i) {
                if (i - at) change.push({retain: i - at});
                change.push({delete: lastSearch.length});
                if (text) change.push({insert: text});
                at = i + lastSearch.length;
            });
            apply(change);
            search(lastSearch);
        },

        getCatalogue: function () {
            return D.lines(units).filter(function (l) { return l.attrs.header; }).map(function (l) {
                return {id: String(l.start), content: D.textOf(units.slice(l.start, l.end)), level: l.attrs.header, focusIndex: l.start};
            });
        },
        scrollToCatalogue: function (id) {
            D.setRange(root, Number(id), 0);
            var line = root.children[D.lines(units).findIndex(function (l) { return l.start === Number(id); })];
            if (line) line.scrollIntoView();
        },
        scrollToViewArea: function () {
            var sel = window.getSelection();
            if (sel && sel.rangeCount) {
                var b = sel.getRangeAt(0).getBoundingClientRect();
                if (b.bottom > window.innerHeight) window.scrollBy(0, b.bottom - window.innerHeight + 40);
            }
        },
        scrollToBottom: function () { window.scrollTo(0, document.body.scrollHeight); },
        scrollTopReset: function () { window.scrollTo(0, 0); },
        getBounds: function () { return caretRect(); },
        getHoverSelection: function () { return D.getRange(root) || lastRange; },
        selectAllContent: function () { D.setRange(root, 0, units.length - 1); },

        getAnnotations: function () { return annotationGids(); },
        formatAnnotation: function () {
            var r = D.getRange(root) || lastRange;
            var f = formatAt(r);
            if (f.annotation) return {annotationGid: f.annotation.split(',')[0], isNew: false};
            var gid = 'an' + Date.now().toString(36) + Math.floor(Math.random() * 1e6).toString(36);
            if (r.length) format('annotation', gid);
            return {annotationGid: gid, isNew: true};
        },
        unFormatAnnotation: function (gid) {
            var change = [], at = 0;
            units.forEach(function (u, i) {
                if (u.a && u.a.annotation && u.a.annotation.split(',').indexOf(gid) >= 0) {
                    var rest = u.a.annotation.split(',').filter(function (g) { return g !== gid; }).join(',');
                    if (i - at) change.push({retain: i - at});
                    change.push({retain: 1, attributes: {annotation: rest || null}});
                    at = i + 1;
                }
            });
            apply(change);
        },
        toggleHighlightAnnotation: function (gid, on) {
            highlightGid = on ? gid : null;
            markAnnotations();
        },
        loadAnnotationMark: function (json) {
            annotationCounts = {};
            (parseJson(json, []) || []).forEach(function (c) { annotationCounts[c.annotationGid] = Number(c.count) || 0; });
            markAnnotations();
        },

        setMentionInputing: function (inputing) { mentionInputing = !!inputing; },
        insertMention: function (name, uid, fid, type) {
            var r = D.getRange(root) || lastRange;
            var change = [];
            // The "@" typed to start the mention is taken over by the mention itself.
            var at = r.index;
            if (at > 0 && units[at - 1].c === '@') { at -= 1; change.push({retain: at}, {delete: 1}); }
            else if (at) change.push({retain: at});
            change.push({insert: {'mention-block': {denotationChar: '@' + name, name: name, uid: uid, fid: fid, type: type}}});
            change.push({insert: ' '});
            apply(change);
            mentionInputing = false;
            lastRange = {index: at + 2, length: 0};
            D.setRange(root, at + 2, 0);
        },

        getSelectionPrevNextAndTitle: function (range) {
            var text = D.textOf(units);
            var title = text.split('\n')[0];
            return {
                title: title,
                selectionStr: text.substr(range.index, range.length),
                content: text.slice(Math.max(0, range.index - 500), range.index) + text.substr(range.index + range.length, 500)
            };
        },
        replaceSelectionContentAndSelection: function (text) {
            var r = lastRange.length ? lastRange : (D.getRange(root) || lastRange);
            var change = [];
            if (r.index) change.push({retain: r.index});
            if (r.length) change.push({delete: r.length});
            if (text) change.push({insert: String(text)});
            apply(change);
            lastRange = {index: r.index, length: String(text || '').length};
            D.setRange(root, lastRange.index, lastRange.length);
        },
        replaceSelectionContent: function (text) { handler.replaceSelectionContentAndSelection(text); },

        appendText: function (text) {
            units = D.compose(units, [{retain: units.length - 1}, {insert: String(text)}]);
            draw();
            window.scrollTo(0, document.body.scrollHeight);
        },
        clearContent: function () { units = D.fromOps([]); undoStack = []; redoStack = []; draw(); changed([]); },
        getContents: function () { return opsOf(); },
        getContentsOps: function () { return {ops: D.toOps(units), length: units.length, content: D.textOf(units)}; },
        getPreContent: function () { return opsOf(); },
        getLength: function () { return units.length; },
        getParagraphs: function () { return D.textOf(units).split('\n').filter(function (p) { return p; }); },
        setContentsWithoutPlaceHolder: function (delta) { editor.setContents(delta); },
        setContentsOverride: function (delta) {
            units = D.fromOps((parseJson(delta, {ops: []}) || {}).ops || parseJson(delta, []));
            undoStack = []; redoStack = [];
            draw();
            call('iflydocs-editor-text-length', D.stats(units));
        },
        setContentsReadOnly: function (delta) { handler.setContentsOverride(delta); editor.enable(false); },
        editContentFocus: function () { editor.focus(); },
        paste2Content: function (data) { insertHere([{insert: String(data)}]); },
        disableContextmenu: function (off) { contextMenuOff = off !== false; },

        // Text that an AI stream writes into the page, a paragraph or an outline piece at a time.
        addParagraph: function (text) { handler.appendText(String(text)); return units.length; },
        addOutline: function (text) { handler.appendText(String(text)); },
        insertSSEContent: function (text) { handler.appendText(String(text)); },
        resetParagraphs: function () { handler.clearContent(); },
        startSSE: function () { document.body.classList.add('generating'); },
        startOutlineSSE: function () { document.body.classList.add('generating'); },
        closeSSE: function () {
            document.body.classList.remove('generating');
            call('iflydocs-editor-sse-terminated', {});
        },
        closeOutlineSSE: function () {
            document.body.classList.remove('generating');
            call('iflydocs-editor-sse-terminated-outline', {});
        },
        // The sources a generated text rests on, listed under it; a tap asks the app to open one.
        setInfoIndex: function (json) {
            infoIndex = parseJson(json, []) || [];
            handler._addInfoIndex(true);
        },
        _addInfoIndex: function (show) {
            var box = document.getElementById('infoindex');
            if (!box) {
                box = document.createElement('div');
                box.id = 'infoindex';
                box.addEventListener('click', function (ev) {
                    var n = ev.target.closest && ev.target.closest('[data-i]');
                    if (n) call('iflydocs-index-open-url', infoIndex[Number(n.getAttribute('data-i'))]);
                });
                root.parentNode.insertBefore(box, root.nextSibling);
            }
            box.innerHTML = show === false || !infoIndex.length ? '' : '<div class="title">参考来源</div>' + infoIndex.map(function (it, i) {
                return '<div class="item" data-i="' + i + '">[' + (i + 1) + '] ' + D.esc(it.title || it.referenceSource || it.url || '') + '</div>';
            }).join('');
        },
        handleAiIntelligentFloat: function () { },
        clearAiIntelligentFloat: function () { },
        showAiTip: function (on) { document.getElementById('aitip').style.display = on ? 'block' : 'none'; },
        getContentInfo: function () { return {length: units.length}; },
        getContentJson: function (n) { return {body: editor.getPreviewText(n)}; },
        getContentsAndTitle: function () {
            return {title: D.textOf(units).split('\n')[0], content: opsOf()};
        }
    };
    editor.getContents = function () { return opsOf(); };
    window.handler = handler;

    // ---- what the page tells the app on its own ----

    root.addEventListener('input', onInput);
    root.addEventListener('focus', function () { call('iflydocs-editor-focus', {focus: true}); });
    root.addEventListener('blur', function () { call('iflydocs-editor-blur', {}); });
    root.addEventListener('touchstart', function () { call('iflydocs-editor-touchstart', {}); });
    document.addEventListener('selectionchange', selectionChanged);
    root.addEventListener('click', function (ev) {
        var t = ev.target;
        var embed = t.closest && t.closest('.embed');
        if (embed) {
            var c = parseJson(embed.getAttribute('data-e'), {});
            var failed = t.classList.contains('status') && /失败/.test(t.textContent);
            if (c['mention-block']) { call('iflydocs-editor-mention-informat', c['mention-block']); return; }
            if (t.classList.contains('cancel')) {
                var kind = Object.keys(c)[0];
                call('iflydocs-editor-cancel-upload', {objectId: c[kind].objectId, type: kind});
                editor.deleteByObjectId(c[kind].objectId);
                return;
            }
            if (c.image) {
                if (failed) { call('iflydocs-editor-retry-upload-image', c.image); return; }
                var images = embedsOf('image');
                call('iflydocs-editor-image', {data: images.map(function (e) { return e.objectId; }), index: images.findIndex(function (e) { return e.objectId === c.image.objectId; })});
            } else if (c.audio) {
                if (failed) { call('iflydocs-editor-retry-upload-audio', c.audio); return; }
                if (t.classList.contains('more')) { call('iflydocs-editor-audio-more', c.audio); return; }
                if (D.localSrc[c.audio.objectId]) { new Audio(D.localSrc[c.audio.objectId]).play(); } else { call('iflydocs-editor-transfer-audio', c.audio); }
            } else if (c.attachment) {
                if (failed) { call('iflydocs-editor-retry-upload-attachment', c.attachment); return; }
                if (t.classList.contains('status')) { call('iflydocs-editor-click-status-icon', c.attachment); return; }
                call('iflydocs-editor-download-attachment', c.attachment);
            }
            return;
        }
        var link = t.closest && t.closest('a');
        if (link) {
            ev.preventDefault();
            call('iflydocs-editor-link', {href: link.getAttribute('href'), name: link.textContent, openBrowser: !enabled});
            return;
        }
        var marked = t.closest && t.closest('[data-gid]');
        if (marked && marked.style.borderBottom !== 'none') call('iflydocs-editor-annotation', {annotation: marked.getAttribute('data-gid')});
    });
    // A copy that holds embeds carries the note's own ops along, so a paste keeps them.
    root.addEventListener('copy', function (ev) {
        var r = D.getRange(root);
        if (!r || !r.length || !ev.clipboardData) return;
        var part = units.slice(r.index, r.index + r.length);
        if (!part.some(function (u) { return typeof u.c !== 'string'; })) return;
        ev.preventDefault();
        ev.clipboardData.setData('text/plain', D.textOf(part));
        ev.clipboardData.setData('text/html', '<div data-iflydocs="' + D.esc(JSON.stringify(D.toOps(part))) + '">' + D.esc(D.textOf(part)) + '</div>');
    });
    root.addEventListener('paste', function (ev) {
        var html = ev.clipboardData ? ev.clipboardData.getData('text/html') : '';
        var copied = html && new DOMParser().parseFromString(html, 'text/html').querySelector('[data-iflydocs]');
        if (copied) {
            // Pasted audio and attachments get objects of their own: the app copies them on the server.
            ev.preventDefault();
            var ops = parseJson(copied.getAttribute('data-iflydocs'), []) || [], copies = [];
            ops.forEach(function (op) {
                var kind = op.insert && typeof op.insert === 'object' ? (op.insert.audio ? 'audio' : (op.insert.attachment ? 'attachment' : null)) : null;
                if (!kind) return;
                var o = op.insert[kind];
                var des = kind + '/' + Date.now().toString(36) + Math.floor(Math.random() * 1e6).toString(36) + ((/\.[^./]*$/.exec(o.objectId) || [''])[0]);
                copies.push({srcObjectId: o.objectId, desObjectId: des, type: kind});
                op.insert = {};
                op.insert[kind] = Object.assign({}, o, {objectId: des, status: 'progress', progress: 0});
            });
            insertHere(ops);
            copies.forEach(function (c) { call('iflydocs-editor-clipboard-attachment', c); });
            return;
        }
        var items = ev.clipboardData ? Array.prototype.slice.call(ev.clipboardData.items || []) : [];
        var file = items.filter(function (i) { return i.kind === 'file' && /^image\//.test(i.type); })[0];
        if (!file) return;
        ev.preventDefault();
        var reader = new FileReader();
        reader.onload = function () {
            var objectId = 'paste' + Date.now() + '.png';
            handler.insertImage(objectId, reader.result, 0, 0);
            call('iflydocs-editor-clipboard-image', {objectId: objectId, src: reader.result, width: 0, height: 0});
        };
        reader.readAsDataURL(file.getAsFile());
    });

    // Images that arrive with an object id only are asked of the app once drawn.
    new MutationObserver(function () {
        root.querySelectorAll('.embed.image').forEach(function (n) {
            var c = parseJson(n.getAttribute('data-e'), {});
            if (c.image && !c.image.src && c.image.objectId && !D.localSrc[c.image.objectId] && !n.getAttribute('data-asked')) {
                n.setAttribute('data-asked', '1');
                call('iflydocs-editor-transfer-image', {objectId: c.image.objectId, name: c.image.name || '', size: c.image.size || 0});
            }
        });
    }).observe(root, {childList: true, subtree: true});

    draw();
    call('iflydocs-editor-load-dom-done', {});
})();
