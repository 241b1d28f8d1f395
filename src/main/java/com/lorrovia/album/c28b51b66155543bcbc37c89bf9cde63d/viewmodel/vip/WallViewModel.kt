package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.vip

/** The VIP centre's walls. */
class WallViewModel : VipAssetViewModel()
