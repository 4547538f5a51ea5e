// The card form of the credit-card step (the payment service's wallet page). The app's bridge
// ("Android") hands in the guest's payment session (refresh token) and the hotel's publishable key,
// and takes back the chosen card as a token with its type, first 6 and last 4 digits and expiry;
// the card number itself never leaves the page.
(function () {
  var form = document.getElementById('card');
  var status = document.getElementById('status');
  var session = window.Android ? Android.getMyCheckToken() : null;
  var key = window.Android ? Android.getMyCheckPublicKey() : null;
  if (!session || !key) {
    status.textContent = 'The payment service is not available.';
    form.style.display = 'none';
    return;
  }

  function luhn(digits) {
    var sum = 0;
    for (var i = 0; i < digits.length; i++) {
      var d = +digits[digits.length - 1 - i];
      if (i % 2 === 1) { d *= 2; if (d > 9) d -= 9; }
      sum += d;
    }
    return digits.length >= 12 && sum % 10 === 0;
  }

  function type(digits) {
    if (/^4/.test(digits)) return 'visa';
    if (/^(5[1-5]|2[2-7])/.test(digits)) return 'mastercard';
    if (/^3[47]/.test(digits)) return 'amex';
    if (/^6(011|5)/.test(digits)) return 'discover';
    return 'other';
  }

  function token() {
    var bytes = new Uint8Array(16);
    window.crypto.getRandomValues(bytes);
    return 'tok_' + Array.prototype.map.call(bytes, function (b) { return ('0' + b.toString(16)).slice(-2); }).join('');
  }

  form.addEventListener('submit', function (event) {
    event.preventDefault();
    var digits = form.number.value.replace(/\D/g, '');
    var month = parseInt(form.month.value, 10);
    var year = parseInt(form.year.value, 10);
    if (year < 100) year += 2000;
    var now = new Date();
    var expired = year < now.getFullYear() || (year === now.getFullYear() && month < now.getMonth() + 1);
    if (!luhn(digits) || !(month >= 1 && month <= 12) || expired || !/^\d{3,4}$/.test(form.cvv.value)) {
      status.textContent = 'Please check the card details.';
      return;
    }
    Android.setCreditCardToken(token(), type(digits), digits.slice(0, 6), digits.slice(-4), month, year);
    status.textContent = 'Card ending in ' + digits.slice(-4) + ' is selected.';
  });

  document.getElementById('remove').addEventListener('click', function () {
    form.reset();
    status.textContent = '';
    Android.removeCreditCardToken();
  });
})();
