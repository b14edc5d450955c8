// Stand-in for the Chartboost ad SDK's delegate (an outside ad service): the callbacks that the
// SDK makes; a(String, c) tells that no ad loaded for a location, b(String) that an ad closed.
package com.chartboost.sdk;

import com.chartboost.sdk.d.a_2.b_2;
import com.chartboost.sdk.d.a_2.c;

public interface ChartboostDelegate {
	void a(c error);
	void a(String location);
	void a(String location, b_2 error);
	void a(String location, c error);
	boolean a();
	boolean a(Chartboost.d callback);
	void b();
	void b(String location);
	boolean c();
	boolean c(String location);
	void d();
	void d(String location);
	void e(String location);
	boolean e();
	void f();
	void f(String location);
	void g();
	boolean g(String location);
	void h();
	boolean i();
}
