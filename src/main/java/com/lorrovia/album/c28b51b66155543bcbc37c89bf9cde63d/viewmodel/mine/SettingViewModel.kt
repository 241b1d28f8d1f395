package com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.viewmodel.mine

import com.lorrovia.album.c28b51b66155543bcbc37c89bf9cde63d.common.base.BaseViewModel

/** The setting page calls no server. */
class SettingViewModel : BaseViewModel()
