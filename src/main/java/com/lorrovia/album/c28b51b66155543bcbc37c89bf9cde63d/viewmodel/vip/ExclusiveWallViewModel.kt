package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.vip

/** The exclusive wall page's walls. */
class ExclusiveWallViewModel : VipAssetViewModel()
