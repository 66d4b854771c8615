/* Drawing shared by the chart pages of this folder: plain canvas, no library. Each page
   defines initChart(json), which the screens call through javascript:initChart(...). */
function toNumber(v) {
  if (v === null || v === undefined || v === '') return null;
  var n = parseFloat(v);
  return isNaN(n) ? null : n;
}

function colorOf(series, i) {
  var palette = ['#FC476A', '#A16FE3', '#6380F3', '#7BE9AC', '#F9D99F'];
  return (series && series.itemStyle && series.itemStyle.normal && series.itemStyle.normal.color)
      || palette[i % palette.length];
}

function setLegend(names, colors) {
  var legend = document.getElementById('legend');
  legend.innerHTML = '';
  for (var i = 0; i < names.length; i++) {
    var span = document.createElement('span');
    var dot = document.createElement('i');
    dot.style.background = colors[i];
    span.appendChild(dot);
    span.appendChild(document.createTextNode(names[i]));
    legend.appendChild(span);
  }
}

function canvasContext() {
  var canvas = document.getElementById('chart');
  var ratio = window.devicePixelRatio || 1;
  var w = canvas.clientWidth, h = canvas.clientHeight;
  canvas.width = w * ratio; canvas.height = h * ratio;
  var ctx = canvas.getContext('2d');
  ctx.scale(ratio, ratio);
  ctx.clearRect(0, 0, w, h);
  ctx.font = '10px sans-serif';
  return {ctx: ctx, w: w, h: h};
}

/* Axes for the series (arrays of numbers or nulls) over the labels; returns the point mapper. */
function axes(c, labels, seriesList, unit, fixedMin) {
  var ctx = c.ctx, left = 38, right = 10, top = 14, bottom = 22;
  var values = [];
  seriesList.forEach(function (s) { s.forEach(function (v) { if (v !== null) values.push(v); }); });
  var min = fixedMin !== undefined ? fixedMin : (values.length ? Math.min.apply(null, values) : 0);
  var max = values.length ? Math.max.apply(null, values) : 1;
  if (max === min) { max = min + 1; }
  var pad = (max - min) * 0.1;
  if (fixedMin === undefined) { min -= pad; }
  max += pad;
  var pw = c.w - left - right, ph = c.h - top - bottom;
  ctx.strokeStyle = '#E7E7E8'; ctx.fillStyle = '#999'; ctx.lineWidth = 1;
  for (var g = 0; g <= 4; g++) {
    var y = top + ph * g / 4;
    ctx.beginPath(); ctx.moveTo(left, y); ctx.lineTo(c.w - right, y); ctx.stroke();
    ctx.fillText((max - (max - min) * g / 4).toFixed(max - min < 5 ? 2 : 0), 2, y + 3);
  }
  if (unit) { ctx.fillText(unit, 2, 10); }
  var n = Math.max(labels.length, 1);
  var step = Math.ceil(n / 6);
  for (var i = 0; i < labels.length; i += step) {
    ctx.fillText(labels[i], left + pw * (i + 0.5) / n - 14, c.h - 6);
  }
  return function (i, v) {
    return [left + pw * (i + 0.5) / n, top + ph * (1 - (v - min) / (max - min))];
  };
}

function drawLine(ctx, points, color) {
  ctx.strokeStyle = color; ctx.fillStyle = color; ctx.lineWidth = 2;
  ctx.beginPath();
  var started = false;
  points.forEach(function (p) {
    if (!p) { started = false; return; }
    if (started) { ctx.lineTo(p[0], p[1]); } else { ctx.moveTo(p[0], p[1]); started = true; }
  });
  ctx.stroke();
  points.forEach(function (p) {
    if (p) { ctx.beginPath(); ctx.arc(p[0], p[1], 2.5, 0, Math.PI * 2); ctx.fill(); }
  });
}

/* opt: dateArray (labels), nameArray, dataArray [{name, data, itemStyle}], unit */
function lineChart(arg) {
  var opt = typeof arg === 'string' ? JSON.parse(arg) : arg;
  var series = opt.dataArray || [];
  var colors = series.map(colorOf);
  setLegend(series.map(function (s) { return s.name; }), colors);
  var data = series.map(function (s) { return (s.data || []).map(toNumber); });
  var c = canvasContext();
  var at = axes(c, opt.dateArray || [], data, opt.unit);
  data.forEach(function (d, k) {
    drawLine(c.ctx, d.map(function (v, i) { return v === null ? null : at(i, v); }), colors[k]);
  });
}
