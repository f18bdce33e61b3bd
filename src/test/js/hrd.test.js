// Loads the HRD page (src/main/assets/hrd/hrd2.html) in jsdom with its script running.
const test = require('node:test');
const assert = require('node:assert');
const fs = require('node:fs');
const path = require('node:path');
const { JSDOM } = require('jsdom');

const html = fs.readFileSync(path.join(__dirname, '../../main/assets/hrd/hrd2.html'), 'utf8');

function load(level, success) {
    return new JSDOM(html, {
        url: 'file:///android_asset/hrd/hrd2.html?level=' + level,
        runScripts: 'dangerously',
        beforeParse(window) {
            window.myObj = { success };
            // Auto play steps run back to back instead of waiting their delay.
            window.setTimeout = (f) => setImmediate(f);
        },
    }).window;
}

test('auto play wins every layout and calls success once', { timeout: 120000 }, async () => {
    for (let level = 0; level < 40; level++) {
        let wins = 0, done;
        const won = new Promise((resolve) => (done = resolve));
        const w = load(level, () => { wins++; done(); });
        assert.equal(w.L.length, 40);
        w.Page.autoPlay();
        await won;
        await new Promise(setImmediate);
        assert.equal(wins, 1, 'level ' + level);
        w.close();
    }
});

test('a drag into an occupied cell is refused, into a free one moves', () => {
    const w = load(0, () => assert.fail('no win'));
    const pieces = w.document.querySelectorAll('.p');
    const big = pieces[1], soldier = pieces[8], moves = w.document.getElementById('moves');
    const S = parseInt(big.style.width) / 2;
    const drag = (el, dx, dy) => {
        const ev = (type) => new w.MouseEvent(type, { bubbles: true, clientX: 10 + dx, clientY: 10 + dy });
        el.dispatchEvent(new w.MouseEvent('mousedown', { bubbles: true, clientX: 10, clientY: 10 }));
        w.document.dispatchEvent(ev('mousemove'));
        w.document.dispatchEvent(ev('mouseup'));
    };
    // The 2x2 piece cannot go down onto the horizontal general.
    drag(big, 0, S * 0.8);
    assert.equal(big.style.top, '0px');
    assert.equal(moves.textContent, '步数 0');
    // The bottom-left soldier slides right into the gap.
    drag(soldier, S * 0.8, 0);
    assert.equal(soldier.style.left, S + 'px');
    assert.equal(moves.textContent, '步数 1');
});
