// P1 can reach Busy.
E<> P1.Busy

// x stays small.
A[] x < 3
