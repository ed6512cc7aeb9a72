/*
 * The little of a browser that the editor page's scripts touch when the app drives them (ScriptLog
 * loads it first): elements keep attributes, classes and style; there is no layout, no selection,
 * no markup parsing, and the collaboration socket never opens (WebSocket.asked keeps its address;
 * ScriptLog.connectSocket hands WebSocket.last what the server sends on it).
 */
var window = this;

function Element(tag) {
    var classes = {};
    this.tagName = tag;
    this.style = {};
    this.attributes = {};
    this.childNodes = [];
    this.offsetHeight = 0;
    this.classList = {
        add: function (c) { classes[c] = true; },
        remove: function (c) { delete classes[c]; },
        toggle: function (c, on) { if (on) classes[c] = true; else delete classes[c]; },
        contains: function (c) { return !!classes[c]; }
    };
}
Element.prototype.setAttribute = function (name, value) { this.attributes[name] = String(value); };
Element.prototype.getAttribute = function (name) { return this.attributes.hasOwnProperty(name) ? this.attributes[name] : null; };
Element.prototype.addEventListener = function () { };
Element.prototype.querySelectorAll = function () { return []; };
Element.prototype.focus = Element.prototype.blur = function () { };

var elements = {};
var document = {
    body: new Element('BODY'),
    activeElement: null,
    getElementById: function (id) { return elements[id] || (elements[id] = new Element('DIV')); },
    addEventListener: function () { }
};
window.innerHeight = 800;
window.getSelection = function () { return null; };
window.scrollTo = window.scrollBy = function () { };

function MutationObserver() { }
MutationObserver.prototype.observe = function () { };

function WebSocket(url) { this.readyState = 0; WebSocket.asked = url; WebSocket.last = this; }
WebSocket.prototype.send = WebSocket.prototype.close = function () { };
