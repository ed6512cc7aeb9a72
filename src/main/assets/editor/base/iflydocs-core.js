/*
 * The rich-text document of the note pages, kept as the editor's ops (Quill's Delta form:
 * {insert, attributes}; changes also use retain and delete), and its drawing in the page.
 *
 * A document is handled as a list of units, one per character or embed; a line ends with a "\n"
 * unit that carries the line's attributes (header, list, align, indent, line-height, blockquote,
 * code-block, text-indent). Embeds: image, audio, attachment, divider, mention-block.
 */
var IFlyDocs = (function () {
    'use strict';

    function same(a, b) {
        return JSON.stringify(a || null) === JSON.stringify(b || null);
    }

    function clean(attrs) {
        if (!attrs) return null;
        var out = null;
        Object.keys(attrs).forEach(function (k) {
            if (attrs[k] !== null && attrs[k] !== undefined && attrs[k] !== false) {
                out = out || {};
                out[k] = attrs[k];
            }
        });
        return out;
    }

    /** ops -> units */
    function fromOps(ops) {
        var units = [];
        (ops || []).forEach(function (op) {
            if (op.insert === undefined) return;
            var a = clean(op.attributes);
            if (typeof op.insert === 'string') {
                for (var i = 0; i < op.insert.length; i++) units.push({c: op.insert[i], a: a});
            } else {
                units.push({c: op.insert, a: a});
            }
        });
        if (!units.length || units[units.length - 1].c !== '\n') units.push({c: '\n', a: null});
        return units;
    }

    /** units -> ops */
    function toOps(units) {
        var ops = [];
        units.forEach(function (u) {
            var last = ops[ops.length - 1];
            if (typeof u.c === 'string' && last && typeof last.insert === 'string' && same(last.attributes, u.a)) {
                last.insert += u.c;
            } else {
                var op = {insert: typeof u.c === 'string' ? u.c : JSON.parse(JSON.stringify(u.c))};
                if (u.a) op.attributes = JSON.parse(JSON.stringify(u.a));
                ops.push(op);
            }
        });
        return ops;
    }

    function unitSame(x, y) {
        return same(x.c, y.c) && same(x.a, y.a);
    }

    /** The change that turns units a into units b (one replaced stretch). */
    function diff(a, b) {
        var p = 0;
        while (p < a.length && p < b.length && unitSame(a[p], b[p])) p++;
        var s = 0;
        while (s < a.length - p && s < b.length - p && unitSame(a[a.length - 1 - s], b[b.length - 1 - s])) s++;
        var change = [];
        if (p) change.push({retain: p});
        if (a.length - p - s) change.push({delete: a.length - p - s});
        toOps(b.slice(p, b.length - s)).forEach(function (op) { change.push(op); });
        return change;
    }

    /** The units after a change is applied. */
    function compose(units, change) {
        var out = [], i = 0;
        (change || []).forEach(function (op) {
            if (op.retain) {
                for (var k = 0; k < op.retain && i < units.length; k++, i++) {
                    var u = units[i];
                    if (op.attributes) {
                        var a = Object.assign({}, u.a || {}, op.attributes);
                        u = {c: u.c, a: clean(a)};
                    }
                    out.push(u);
                }
            } else if (op.delete) {
                i += op.delete;
            } else if (op.insert !== undefined) {
                fromOps([op]).forEach(function (u, n, all) {
                    if (!(typeof op.insert === 'string' && n === all.length - 1 && u.c === '\n' && op.insert.slice(-1) !== '\n')) out.push(u);
                });
            }
        });
        while (i < units.length) out.push(units[i++]);
        if (!out.length || out[out.length - 1].c !== '\n') out.push({c: '\n', a: null});
        return out;
    }

    function opLength(op) {
        if (op.retain) return op.retain;
        if (op.delete) return op.delete;
        return typeof op.insert === 'string' ? op.insert.length : 1;
    }

    /** Walks the ops of a change, a piece at a time. */
    function opIter(ops) {
        var idx = 0, offset = 0;
        return {
            hasNext: function () { return idx < ops.length; },
            peekType: function () {
                var op = ops[idx];
                if (!op) return 'retain';
                return op.insert !== undefined ? 'insert' : (op.delete ? 'delete' : 'retain');
            },
            peekLength: function () { return ops[idx] ? opLength(ops[idx]) - offset : Infinity; },
            next: function (n) {
                var op = ops[idx];
                if (!op) return {retain: n};
                var left = opLength(op) - offset;
                if (n === undefined || n >= left) n = left;
                var part;
                if (op.delete) part = {delete: n};
                else if (op.retain) { part = {retain: n}; if (op.attributes) part.attributes = op.attributes; }
                else if (typeof op.insert === 'string') { part = {insert: op.insert.substr(offset, n)}; if (op.attributes) part.attributes = op.attributes; }
                else part = op;
                offset += n;
                if (offset >= opLength(op)) { idx++; offset = 0; }
                return part;
            }
        };
    }

    /**
     * Change a, made on the same document as b, rewritten to apply after b (b's inserts at the
     * same place go first when bFirst).
     */
    function transform(a, b, bFirst) {
        var A = opIter(a), B = opIter(b), out = [];
        while (A.hasNext() || B.hasNext()) {
            if (A.peekType() === 'insert' && (!bFirst || B.peekType() !== 'insert')) {
                out.push(A.next());
            } else if (B.peekType() === 'insert') {
                out.push({retain: opLength(B.next())});
            } else {
                var n = Math.min(A.peekLength(), B.peekLength());
                var x = A.next(n), y = B.next(n);
                if (y.delete) continue;
                out.push(x);
            }
        }
        return out;
    }

    function textOf(units) {
        return units.map(function (u) { return typeof u.c === 'string' ? u.c : (u.c['mention-block'] ? u.c['mention-block'].denotationChar || '' : ''); }).join('');
    }

    function stats(units) {
        var text = textOf(units).replace(/\n$/, '');
        var noSpace = text.replace(/\s/g, '');
        var words = (text.match(/[\u4e00-\u9fa5]|[A-Za-z0-9]+/g) || []).length;
        return {countCharsWithSpace: text.replace(/\n/g, '').length, countCharsWithoutSpaces: noSpace.length, countWords: words};
    }

    /** The lines of the document: [{start, end (index of its "\n"), attrs}]. */
    function lines(units) {
        var out = [], start = 0;
        units.forEach(function (u, i) {
            if (u.c === '\n') {
                out.push({start: start, end: i, attrs: u.a || {}});
                start = i + 1;
            }
        });
        return out;
    }

    // ---- drawing ----

    var SIZES = {small: '12px', large: '20px', huge: '28px'};

    function runStyle(a) {
        var s = [];
        if (!a) return '';
        if (a.bold) s.push('font-weight:bold');
        if (a.italic) s.push('font-style:italic');
        var deco = [];
        if (a.underline) deco.push('underline');
        if (a.strike) deco.push('line-through');
        if (deco.length) s.push('text-decoration:' + deco.join(' '));
        if (a.color) s.push('color:' + colorOf(a.color));
        if (a.background) s.push('background:' + colorOf(a.background, true));
        if (a.size) s.push('font-size:' + (SIZES[a.size] || (/^\d+$/.test(a.size) ? a.size + 'pt' : a.size)));
        if (a.font) s.push('font-family:' + a.font);
        if (a.script === 'super') s.push('vertical-align:super;font-size:smaller');
        if (a.script === 'sub') s.push('vertical-align:sub;font-size:smaller');
        if (a.annotation) s.push('border-bottom:2px solid #F5A623');
        return s.join(';');
    }

    var COLORS = {gray: '#8F959E', gray7: '#1F2329', gray8: '#000000', red: '#F54A45', orange: '#FF8800', yellow: '#FFC60A',
        green: '#34C724', lakeBlue: '#2F6BFF', cyan: '#14C0FF', purple: '#7F3BF5', roseRed: '#F14BA9', white: '#FFFFFF'};

    function colorOf(name, light) {
        var base = COLORS[String(name).replace(/4$/, '')] || name;
        return light && COLORS[String(name).replace(/4$/, '')] ? base + '40' : base;
    }

    function esc(t) {
        return String(t).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;').replace(/"/g, '&quot;');
    }

    /** Addresses of embeds on this device (objectId -> file or data URL); not part of the document. */
    var localSrc = {};

    /** The mark that cancels an upload still in progress. */
    var CANCEL = '<span class="cancel">×</span>';

    function embedHtml(c) {
        var data = esc(JSON.stringify(c));
        if (c.image) {
            var im = Object.assign({}, c.image);
            im.src = im.src || localSrc[im.objectId];
            var label = im.status === 'fail' ? '上传失败，点击重试' : (im.status === 'progress' ? '上传中 ' + (im.progress || 0) + '%' : '');
            return '<span class="embed image" contenteditable="false" data-e="' + data + '">' +
                (im.src ? '<img src="' + esc(im.src) + '" alt="">' : '<span class="ph">图片</span>') +
                (label ? '<span class="status">' + label + '</span>' : '') + (im.status === 'progress' ? CANCEL : '') + '</span>';
        }
        if (c.audio) {
            var au = c.audio;
            return '<span class="embed audio" contenteditable="false" data-e="' + data + '">♪ ' + esc(au.name || '录音') +
                (au.status && au.status !== 'success' ? ' <span class="status">' + (au.status === 'fail' ? '上传失败，点击重试' : '上传中 ' + (au.progress || 0) + '%') + '</span>' : '') +
                (au.status && au.status !== 'success' && au.status !== 'fail' ? CANCEL : '') +
                '<span class="more">…</span></span>';
        }
        if (c.attachment) {
            var at = c.attachment;
            return '<span class="embed attachment" contenteditable="false" data-e="' + data + '">📎 ' + esc(at.name || '附件') +
                (at.status && at.status !== 'success' ? ' <span class="status">' + (at.status === 'fail' ? '上传失败，点击重试' : '上传中 ' + (at.progress || 0) + '%') + '</span>' : '') +
                (at.status && at.status !== 'success' && at.status !== 'fail' ? CANCEL : '') + '</span>';
        }
        if (c.divider) {
            return '<span class="embed divider" contenteditable="false" data-e="' + data + '"><hr></span>';
        }
        if (c['mention-block']) {
            return '<span class="embed mention" contenteditable="false" data-e="' + data + '">' + esc(c['mention-block'].denotationChar || '@') + '</span>';
        }
        return '<span class="embed" contenteditable="false" data-e="' + data + '"></span>';
    }

    function lineHtml(units, line) {
        var html = '', run = null, text = '';
        function flush() {
            if (!text) return;
            var st = runStyle(run);
            var inner = esc(text);
            if (run && run.link) inner = '<a href="' + esc(run.link) + '">' + inner + '</a>';
            html += run ? '<span data-a="' + esc(JSON.stringify(run)) + '"' + (st ? ' style="' + st + '"' : '') + '>' + inner + '</span>' : inner;
            text = '';
        }
        for (var i = line.start; i < line.end; i++) {
            var u = units[i];
            if (typeof u.c === 'string') {
                if (!same(run, u.a)) { flush(); run = u.a; }
                text += u.c;
            } else {
                flush(); run = null;
                html += embedHtml(u.c);
            }
        }
        flush();
        var la = line.attrs || {};
        var cls = ['line'];
        if (la.header) cls.push('h' + la.header);
        if (la.list) cls.push('list-' + la.list);
        if (la.blockquote) cls.push('quote');
        if (la['code-block']) cls.push('code');
        var style = [];
        if (la.align) style.push('text-align:' + la.align);
        if (la.indent) style.push('margin-left:' + (2 * la.indent) + 'em');
        if (la['line-height']) style.push('line-height:' + la['line-height']);
        if (la['text-indent']) style.push('text-indent:' + la['text-indent']);
        if (la['style-size']) style.push('font-size:' + la['style-size']);
        if (la['style-font']) style.push('font-family:' + la['style-font']);
        if (la['style-color']) style.push('color:' + la['style-color']);
        return '<div class="' + cls.join(' ') + '" data-l="' + esc(JSON.stringify(la)) + '"' + (style.length ? ' style="' + style.join(';') + '"' : '') + '>' + (html || '<br>') + '</div>';
    }

    function render(root, units) {
        root.innerHTML = lines(units).map(function (l) { return lineHtml(units, l); }).join('');
    }

    function attrsOf(node, root) {
        var a = null;
        for (var n = node.parentNode; n && n !== root; n = n.parentNode) {
            if (n.nodeType === 1 && n.getAttribute('data-a')) {
                try { a = Object.assign({}, JSON.parse(n.getAttribute('data-a')), a || {}); } catch (e) { /* keep what we have */ }
            }
            if (n.nodeType === 1 && n.classList.contains('line')) break;
        }
        return a;
    }

    /** The units the page shows now (after typing, the browser changed the drawing). */
    function parse(root) {
        var units = [], endedBlock = false;
        function push(u) {
            units.push(u);
            endedBlock = false;
        }
        function inline(node, lineNode) {
            node.childNodes.forEach(function (ch) {
                if (ch.nodeType === 3) {
                    var a = attrsOf(ch, root);
                    ch.nodeValue.replace(/\u200b/g, '').split('').forEach(function (c) { push({c: c === '\n' ? ' ' : c, a: a}); });
                } else if (ch.nodeType === 1) {
                    if (ch.getAttribute('data-e')) {
                        try { push({c: JSON.parse(ch.getAttribute('data-e')), a: null}); } catch (e) { /* skip */ }
                    } else if (ch.tagName === 'BR') {
                        /* an empty line's filler */
                    } else if (ch.classList && ch.classList.contains('line') || /^(DIV|P)$/.test(ch.tagName)) {
                        block(ch);
                    } else {
                        inline(ch, lineNode);
                    }
                }
            });
        }
        function block(node) {
            var la = null;
            try { la = node.getAttribute && node.getAttribute('data-l') ? clean(JSON.parse(node.getAttribute('data-l'))) : null; } catch (e) { la = null; }
            var before = units.length;
            inline(node, node);
            // A block whose content ended with a nested block (the browser nests on Enter) is
            // already closed by that block's line end.
            if (units.length === before || !endedBlock) push({c: '\n', a: la});
            endedBlock = true;
        }
        var loose = null;
        root.childNodes.forEach(function (ch) {
            if (ch.nodeType === 1 && (ch.classList.contains('line') || /^(DIV|P|H\d|LI|PRE|BLOCKQUOTE)$/.test(ch.tagName))) {
                if (loose) { push({c: '\n', a: null}); loose = null; }
                block(ch);
            } else {
                loose = true;
                var wrap = document.createElement('span');
                wrap.appendChild(ch.cloneNode(true));
                inline(wrap, wrap);
            }
        });
        if (loose || !units.length) push({c: '\n', a: null});
        return units;
    }

    // ---- selection (document index <-> page position) ----

    function unitCount(node) {
        if (node.nodeType === 3) return node.nodeValue.replace(/\u200b/g, '').length;
        if (node.nodeType !== 1) return 0;
        if (node.getAttribute('data-e')) return 1;
        if (node.tagName === 'BR') return 0;
        var n = 0;
        node.childNodes.forEach(function (ch) { n += unitCount(ch); });
        if (node.classList.contains('line')) n += 1;
        return n;
    }

    function indexAt(root, node, offset) {
        var count = 0, found = -1;
        function walk(n) {
            if (found >= 0) return;
            if (n === node) {
                if (n.nodeType === 3) { found = count + Math.min(offset, n.nodeValue.length); return; }
                for (var i = 0; i < offset && i < n.childNodes.length; i++) count += unitCount(n.childNodes[i]);
                found = count;
                return;
            }
            if (n.nodeType === 3) { count += unitCount(n); return; }
            if (n.nodeType !== 1) return;
            if (n.getAttribute('data-e')) { count += 1; return; }
            n.childNodes.forEach(walk);
            if (found < 0 && n.classList.contains('line')) count += 1;
        }
        root.childNodes.forEach(walk);
        return found < 0 ? count : found;
    }

    function pointAt(root, index) {
        var left = index, point = null;
        function walk(n) {
            if (point) return;
            if (n.nodeType === 3) {
                var len = n.nodeValue.length;
                if (left <= len) { point = {node: n, offset: left}; return; }
                left -= len;
                return;
            }
            if (n.nodeType !== 1) return;
            if (n.getAttribute('data-e')) {
                if (left === 0) { point = {node: n.parentNode, offset: Array.prototype.indexOf.call(n.parentNode.childNodes, n)}; return; }
                left -= 1;
                return;
            }
            n.childNodes.forEach(walk);
            if (point) return;
            if (n.classList.contains('line')) {
                if (left === 0) { point = {node: n, offset: n.childNodes.length && n.lastChild.tagName === 'BR' ? 0 : n.childNodes.length}; return; }
                left -= 1;
            }
        }
        root.childNodes.forEach(walk);
        return point || {node: root, offset: root.childNodes.length};
    }

    function getRange(root) {
        var sel = window.getSelection();
        if (!sel || !sel.rangeCount || !root.contains(sel.anchorNode)) return null;
        var r = sel.getRangeAt(0);
        var a = indexAt(root, r.startContainer, r.startOffset);
        var b = indexAt(root, r.endContainer, r.endOffset);
        return {index: Math.min(a, b), length: Math.abs(b - a)};
    }

    function setRange(root, index, length) {
        var sel = window.getSelection();
        if (!sel) return;
        var s = pointAt(root, index), e = pointAt(root, index + (length || 0));
        var r = document.createRange();
        try {
            r.setStart(s.node, s.offset);
            r.setEnd(e.node, e.offset);
            sel.removeAllRanges();
            sel.addRange(r);
        } catch (err) { /* the drawing changed under the selection */ }
    }

    return {
        same: same, clean: clean, fromOps: fromOps, toOps: toOps, diff: diff, compose: compose, transform: transform,
        textOf: textOf, stats: stats, lines: lines, render: render, parse: parse, getRange: getRange, setRange: setRange,
        embedHtml: embedHtml, esc: esc, localSrc: localSrc
    };
})();

if (typeof module !== 'undefined') module.exports = IFlyDocs;
