package i9

/** The stores the app is built for. */
enum class b_2 { GOOGLE, RUSTORE, APPBAZAR, HUAWEI }
