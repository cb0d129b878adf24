/*
 * Stand-in for the MRAID bridge script the SDK loads into rich-media ads (ApiEndpoints
 * getMraidScriptUrl, served by the stub server): a small working MRAID 2.0 "mraid" object for the
 * creative and the "mraidbridge" object the SDK calls (MraidController). Commands go to the SDK one
 * at a time as mraid://COMMAND?params navigations; the SDK answers each with nativeCallComplete.
 */
(function () {
  var listeners = {};
  var state = 'loading', placementType = 'inline', viewable = false, supported = {};
  var screenSize = {width: 0, height: 0}, maxSize = {width: 0, height: 0};
  var defaultPosition = {x: 0, y: 0, width: 0, height: 0}, currentPosition = {x: 0, y: 0, width: 0, height: 0};
  var expandProperties = {width: -1, height: -1, useCustomClose: false, isModal: true};
  var orientationProperties = {allowOrientationChange: true, forceOrientation: 'none'};
  var resizeProperties = null;
  var queue = [], busy = false;

  function copy(o) { var c = {}; for (var k in o) { c[k] = o[k]; } return c; }

  function fire(event) {
    var args = Array.prototype.slice.call(arguments, 1);
    (listeners[event] || []).slice().forEach(function (listener) {
      try { listener.apply(null, args); } catch (e) { /* a listener's failure stays its own */ }
    });
  }

  function send(command, params) {
    var query = [];
    for (var key in params || {}) {
      if (params[key] !== undefined && params[key] !== null) {
        query.push(encodeURIComponent(key) + '=' + encodeURIComponent(params[key]));
      }
    }
    queue.push('mraid://' + command + (query.length ? '?' + query.join('&') : ''));
    next();
  }

  function next() {
    if (!busy && queue.length) {
      busy = true;
      window.location = queue.shift();
    }
  }

  window.mraidbridge = {
    setState: function (s) { var changed = s !== state; state = s; if (changed) { fire('stateChange', s); } },
    setPlacementType: function (p) { placementType = p; },
    setSupports: function (feature, isSupported) { supported[feature] = isSupported; },
    setViewable: function (v) { var changed = v !== viewable; viewable = v; if (changed) { fire('viewableChange', v); } },
    setScreenSize: function (w, h) { screenSize = {width: w, height: h}; },
    setMaxSize: function (w, h) { maxSize = {width: w, height: h}; },
    setDefaultPosition: function (x, y, w, h) { defaultPosition = {x: x, y: y, width: w, height: h}; },
    setCurrentPosition: function (x, y, w, h) { currentPosition = {x: x, y: y, width: w, height: h}; },
    notifySizeChangeEvent: function (w, h) { fire('sizeChange', w, h); },
    fireReadyEvent: function () { fire('ready'); },
    fireErrorEvent: function (action, message) { fire('error', message, action); },
    nativeCallComplete: function (command) { busy = false; next(); }
  };

  window.mraid = {
    getVersion: function () { return '2.0'; },
    addEventListener: function (event, listener) { (listeners[event] = listeners[event] || []).push(listener); },
    removeEventListener: function (event, listener) {
      if (!listener) { delete listeners[event]; return; }
      listeners[event] = (listeners[event] || []).filter(function (l) { return l !== listener; });
    },
    getState: function () { return state; },
    getPlacementType: function () { return placementType; },
    isViewable: function () { return viewable; },
    supports: function (feature) { return supported[feature] === true; },
    getScreenSize: function () { return copy(screenSize); },
    getMaxSize: function () { return copy(maxSize); },
    getDefaultPosition: function () { return copy(defaultPosition); },
    getCurrentPosition: function () { return copy(currentPosition); },
    getExpandProperties: function () { return copy(expandProperties); },
    setExpandProperties: function (p) { for (var k in p) { expandProperties[k] = p[k]; } },
    getOrientationProperties: function () { return copy(orientationProperties); },
    setOrientationProperties: function (p) {
      for (var k in p) { orientationProperties[k] = p[k]; }
      send('setOrientationProperties', orientationProperties);
    },
    getResizeProperties: function () { return resizeProperties && copy(resizeProperties); },
    setResizeProperties: function (p) { resizeProperties = copy(p); },
    open: function (url) { send('open', {url: url}); },
    close: function () { send('close'); },
    expand: function (url) { send('expand', {url: url, shouldUseCustomClose: expandProperties.useCustomClose}); },
    useCustomClose: function (use) { expandProperties.useCustomClose = use; send('useCustomClose', {shouldUseCustomClose: use}); },
    resize: function () {
      if (!resizeProperties) { fire('error', 'Call setResizeProperties first', 'resize'); return; }
      send('resize', resizeProperties);
    },
    storePicture: function (uri) { send('storePicture', {uri: uri}); },
    createCalendarEvent: function (event) { send('createCalendarEvent', event); },
    playVideo: function (uri) { send('playVideo', {uri: uri}); }
  };
})();
