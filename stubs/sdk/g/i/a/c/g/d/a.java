// Stand-in for Google Play services' TapAndPay.DataChangedListener
// (com.google.android.gms.tapandpay.TapAndPay.DataChangedListener), named as the app's shrunk build
// has it: g.i.a.c.g.d.a, whose a() is onDataChanged().
package g.i.a.c.g.d;

public interface a {
    void a();
}
